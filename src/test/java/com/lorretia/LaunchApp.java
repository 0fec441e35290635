package com.lorretia;

import com.lorretia.application.AppConfig;
import com.lorretia.application.HS18Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the program under Robolectric and prints what it shows.
 * The screens are not in the build yet, so for now it starts the application only.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        HS18Application app = HS18Application.getInstance();
        System.out.println("Application " + app.getClass().getName() + " ready: " + HS18Application.sAppReady);
        System.out.println("Server: " + AppConfig.getCurrentConfiguration().getApiBaseUrl());
        System.out.println("The screens are not in the build yet, so no activity is started.");
    }
}
