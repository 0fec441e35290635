/*
 * Checks resources against the source text. One test scans every main Java file for R.type.name
 * references and looks each one up by reflection on the generated R classes. The other inflates a
 * few layouts and matches them against the casts that the named files put on findViewById results.
 * Both read sources from a path relative to the working directory, so they need to run from the
 * module root.
 */
package com.lorretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The resources that the code names exist, and the larger layouts hold the views the code looks
 * up in them, of the classes it casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private static final Path SOURCES = Paths.get("src/main/java/com/lorretia");
    /**
     * Matches references such as R.layout.cart_fragment, giving layout and cart_fragment as the
     * groups. The lookbehind skips android.R.id.home and any name that merely ends in R.
     */
    private static final Pattern RESOURCE = Pattern.compile("(?<![\\w.])R\\s*\\.\\s*([a-z]+)\\s*\\.\\s*(\\w+)");
    /**
     * Matches a cast on a lookup, such as (Spinner) view.findViewById(R.id.address_city_name_s) or
     * one made through getView(), giving the class and the id name as the groups.
     */
    private static final Pattern CAST = Pattern.compile(
            "\\(\\s*(\\w+)\\s*\\)\\s*[\\w.()]*?findViewById\\(\\s*R\\.id\\.(\\w+)\\s*\\)");

    @Test
    public void everyResourceTheCodeNamesExists() throws IOException {
        TreeSet<String> missing = new TreeSet<>();
        try (Stream<Path> files = Files.walk(SOURCES)) {
            // SSLUtils stays out of the build (README): the keystore it reads can't be had.
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java")
                    && !p.endsWith("SSLUtils.java"))::iterator) {
                Matcher matcher = RESOURCE.matcher(read(file));
                while (matcher.find()) {
                    try {
                        // Each R type is a nested class, so R.string.x is checked as the field x
                        // of R$string.
                        Class.forName("com.lorretia.activity.R$" + matcher.group(1)).getField(matcher.group(2));
                    } catch (ReflectiveOperationException e) {
                        missing.add(matcher.group(1) + "/" + matcher.group(2));
                    }
                }
            }
        }
        // Comparing the printed set shows every unknown name, sorted, in a single failure.
        assertEquals("resources the code names but the app does not have", "[]", missing.toString());
    }

    @Test
    public void largerLayoutsHoldTheViewsTheirCodeLooksUp() throws IOException {
        assertFits(R.layout.cart_fragment, "cart/CartFragment.java");
        assertFits(R.layout.pdp_content_layout, "ui/fragments/ProductDetailFragment.java",
                "ui/components/PDPDescription.java", "ui/components/PdpGalleryHandler.java",
                "ui/components/PdpPincodeHandler.java");
        assertFits(R.layout.fragment_checkout, "ui/fragments/CheckoutFragment.java");
        assertFits(R.layout.checkout_activity_layout, "checkout/CheckoutActivity.java");
        assertFits(R.layout.navigation_drawer_layout, "ui/fragments/NavigationDrawerFragment.java");
    }

    /**
     * Inflates the layout; every view that one of the files casts and that the layout holds must
     * be of that class or a subclass, and at least one looked-up view must be there.
     */
    private void assertFits(int layout, String... javaFiles) throws IOException {
        // The app theme lets themed attributes in the layouts resolve while they are inflated.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The parent supplies layout params without the view being attached to it.
        View root = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
        List<String> found = new ArrayList<>();
        for (String javaFile : javaFiles) {
            Matcher matcher = CAST.matcher(read(SOURCES.resolve(javaFile)));
            while (matcher.find()) {
                View view;
                try {
                    // An id name that R does not know fails the test at once.
                    view = root.findViewById(R.id.class.getField(matcher.group(2)).getInt(null));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                // Looked-up views that this layout lacks, such as ones from other layouts the
                // files inflate, are passed over.
                if (view != null) {
                    found.add(matcher.group(2));
                    assertTrue(matcher.group(2) + " is a " + view.getClass().getName() + ", not a " + matcher.group(1),
                            isA(view.getClass(), matcher.group(1)));
                }
            }
        }
        // Without this check, a regex that matched nothing, or the wrong layout, would pass
        // unnoticed.
        assertTrue("no looked-up view in " + javaFiles[0] + "'s layout", !found.isEmpty());
    }

    /**
     * Matches by simple name up the superclass chain, because the casts carry no package; an
     * AppCompatTextView passes a TextView cast, for example. Interfaces are not looked at.
     */
    private static boolean isA(Class<?> type, String simpleName) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}
