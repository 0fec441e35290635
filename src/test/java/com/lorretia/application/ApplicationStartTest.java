/*
 * Checks the application object that Robolectric builds: it is the shared instance and ready, its
 * configuration builds URLs on the backend's domain, a callback attached after start runs at once,
 * and the SQL and shared-preference key-value tables store, overwrite, delete and default their
 * values.
 */
package com.lorretia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorretia.AppRunner;
import com.lorretia.storage.database.SharedPreferenceKeyValueTable;
import com.lorretia.storage.database.SqlKeyValueTable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application as Robolectric creates it from the manifest: ready, pointed at the server that
 * the api.domain setting names, with its key-value tables working.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @BeforeClass
    public static void startBackend() {
        // Called only so the backend exists before the tests read the configuration.
        AppRunner.backend();
    }

    @Test
    public void startsReadyWithTheConfiguredServer() {
        assertSame(HS18Application.getInstance(), RuntimeEnvironment.getApplication());
        assertTrue(HS18Application.sAppReady);

        IConfiguration config = AppConfig.getCurrentConfiguration();
        String domain = AppRunner.backend().getDomain();
        // Both URLs are the backend's domain followed by "services/" and the endpoint path.
        assertEquals(domain + "services/startup/data/all", config.getStartUpDataUrl());
        assertEquals(domain + "services/secure/user/login", config.getSignInUrl());

        // A one-element array, because a lambda may only capture effectively final locals but can
        // still change an array element.
        final boolean[] called = {false};
        HS18Application.getInstance().attachCallback(() -> called[0] = true);
        // The app is already ready, so attachCallback runs the callback during the call instead of
        // later.
        assertTrue("a callback attached after start runs at once", called[0]);
    }

    @Test
    public void keyValueTablesKeepValuesAndReadMissingOnesAsEmpty() {
        SqlKeyValueTable table = HS18Application.getKeyValueTable();
        // A missing key reads as an empty string, or as the given default when one is passed.
        assertEquals("", table.get("never_set"));
        assertEquals("0", table.get("never_set", "0"));
        table.set("pincode", "110001");
        // The second set replaces the first value for the same key.
        table.set("pincode", "400001");
        assertEquals("400001", table.get("pincode"));
        table.delete("pincode");
        assertEquals("", table.get("pincode"));

        SharedPreferenceKeyValueTable preferences = HS18Application.getSharedPreferencesTable();
        // The preference table also reads a missing key as an empty string, and the install
        // referrer is empty in this app.
        assertEquals("", preferences.get("google_ad_id"));
        preferences.put("isAppLaunched", true);
        assertTrue(preferences.getBoolean("isAppLaunched"));
        assertEquals("", HS18Application.getInstallReferrer());
    }
}
