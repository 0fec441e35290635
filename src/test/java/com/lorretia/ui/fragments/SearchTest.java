/*
 * Exercises the search screen end to end: live suggestions while typing, the results listing, a
 * suggestion's category listing, and the search history. Tests open the search screen from the
 * home search bar, type through a helper that waits for the server's suggestions, and then read
 * visible texts. A search starts a new home intent; openListing hands it back to the running home
 * activity with AppRunner.newIntent and waits for the listing to show. Some tests rely on state
 * built up earlier in the same test, such as history entries added by earlier searches.
 */
package com.lorretia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.ui.activities.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Search: suggestions from the server while typing, the results listing, a suggestion's
 * category, and the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    /** Opens the search screen from the home screen's search bar. */
    private static View openSearch(HomeActivity home) {
        // Tapping the search bar swaps the search fragment into the home activity; its root view
        // is returned for the later lookups.
        AppRunner.click(home.findViewById(R.id.search_view_container));
        AppRunner.waitFor("the search screen", () -> AppRunner.topFragment(home) instanceof SearchBrowseFragment);
        return AppRunner.topFragment(home).getView();
    }

    /** Types into the search box and waits for the server's suggestions. */
    private static ListView type(View search, String text) {
        ((AutoCompleteTextView) search.findViewById(R.id.search_autocomplete)).setText(text);
        // History rows come before server suggestions, so the wait ends only once the last adapter
        // item is no longer a history entry, which means the server's rows have been added.
        ListView rows = search.findViewById(R.id.auto_suggestion_list_view);
        AppRunner.waitFor("suggestions for " + text, () -> rows.getChildCount() > 0
                && !AppRunner.visibleTexts(rows).isEmpty()
                && !((com.lorretia.ui.adapters.SearchAutoCompleteAdapter) rows.getAdapter()).getItem(rows.getCount() - 1).isSearchHistory());
        return rows;
    }

    /** The search opens the results listing on the home screen, as the platform delivers it. */
    private static List<String> openListing(HomeActivity home, String what) {
        // The search starts the home activity again; the intent is read and its target class is
        // checked.
        Intent listing = AppRunner.nextStartedActivity(what);
        assertEquals(HomeActivity.class.getName(), listing.getComponent().getClassName());
        // The intent is handed to the running home activity, where the listing replaces the search
        // screen.
        AppRunner.newIntent(home, listing);
        View container = home.findViewById(R.id.home_activity_container);
        // The "Sort: " text is the sign that the listing header has been laid out.
        AppRunner.waitFor(what, () -> AppRunner.topFragment(home) instanceof HomeFragment
                && AppRunner.visibleTexts(container).contains("Sort: "));
        return AppRunner.visibleTexts(container);
    }

    /**
     * The first laid-out row whose visible texts include the text is returned; on a miss, the
     * error message lists every visible text.
     */
    private static View rowWithText(ListView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppRunner.visibleTexts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + AppRunner.visibleTexts(rows));
    }

    @Test
    public void typingSuggestsProductsAndGoOpensTheResultsListing() {
        HomeActivity home = AppRunner.startHome();
        View search = openSearch(home);
        ListView rows = type(search, "nova");
        // The typed word itself comes first, followed by matching product names in server order.
        assertEquals(List.of("Nova", "Nova X5 Smartphone 64 GB", "Nova Feature Phone F10"), AppRunner.visibleTexts(rows));

        ((AutoCompleteTextView) search.findViewById(R.id.search_autocomplete)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> listing = openListing(home, "the results for nova");
        assertTrue(listing.toString(), listing.containsAll(List.of("Electronics", "Nova X5 Smartphone 64 GB", "Nova Feature Phone F10")));
        // A phone that does not match "nova" must stay out of the results.
        assertFalse(listing.contains("Zeta Neo 4G Mobile 32 GB"));
    }

    @Test
    public void aSuggestionOpensTheListingInItsCategory() {
        HomeActivity home = AppRunner.startHome();
        View search = openSearch(home);
        ListView rows = type(search, "audio");
        View audio = rowWithText(rows, "Audio");
        // The row's child index doubles as its adapter position, which holds while the list is not
        // scrolled.
        rows.performItemClick(audio, rows.indexOfChild(audio), 0);

        Intent listing = AppRunner.nextStartedActivity("the listing of the suggestion");
        // Picking a suggestion puts its category position and the suggested word into the listing
        // intent.
        assertEquals("100", listing.getStringExtra("selectedPagePosition"));
        assertEquals("Audio", listing.getStringExtra("suggestedKey"));
        AppRunner.newIntent(home, listing);
        View container = home.findViewById(R.id.home_activity_container);
        AppRunner.waitFor("the listing", () -> AppRunner.visibleTexts(container).contains("Sonic Soundbar 120W"));
        List<String> texts = AppRunner.visibleTexts(container);
        assertTrue(texts.toString(), texts.containsAll(List.of("Electronics", "Beat Pro Wireless Headphones", "Beat Mini Bluetooth Speaker")));
        // The listing is limited to the suggestion's category, so a matching phone from another
        // category does not appear.
        assertFalse(texts.contains("Nova X5 Smartphone 64 GB"));
    }

    @Test
    public void historyKeepsSearchedWordsDeletesOneAndClearsAll() {
        HomeActivity home = AppRunner.startHome();
        View search = openSearch(home);
        AutoCompleteTextView box = search.findViewById(R.id.search_autocomplete);
        // An empty or one-letter query is not sent.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty query gives a toast and no search.
        assertEquals("Please enter at least 2 characters to search.", ShadowToast.getTextOfLatestToast());
        box.setText("a");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A one-letter query starts no activity, so the queue of started activities stays empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A word nothing matches shows the no-results message, and is kept in the history too.
        box.setText("xyzzy");
        // A word with no matches shows the error view on the search screen and starts no listing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View error = search.findViewById(R.id.error_view_srch_result);
        AppRunner.waitFor("no results", () -> error.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) search.findViewById(R.id.error_search_keyword)).getText().toString().contains("xyzzy"));
        box.setText("chrono");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // This opens the listing, which also removes the listing intent from the queue.
        openListing(home, "the results for chrono");

        // Searching again from the listing's toolbar shows the history saved by the earlier
        // searches.
        shadowOf(home).clickMenuItem(R.id.menu_search_icon);
        AppRunner.waitFor("the search screen", () -> AppRunner.topFragment(home) instanceof SearchBrowseFragment);
        View again = AppRunner.topFragment(home).getView();
        ListView history = again.findViewById(R.id.auto_suggestion_list_view);
        List<String> words = AppRunner.visibleTexts(again);
        assertTrue(words.toString(), words.containsAll(List.of("Recent searches", "xyzzy", "chrono")));

        // The cross icon deletes only its own history row.
        AppRunner.click(rowWithText(history, "xyzzy").findViewById(R.id.sch_auto_suggest_cross_icon));
        assertFalse(AppRunner.visibleTexts(again).contains("xyzzy"));
        assertTrue(AppRunner.visibleTexts(again).contains("chrono"));

        // Typing matches the history first, then the server's suggestions.
        ListView rows = type(again, "chro");
        // The history match comes first, ahead of the server's suggestions.
        assertEquals("chrono", AppRunner.visibleTexts(rows).get(0));
        // Clearing the text brings back the history view before all of it is cleared.
        AppRunner.click(again.findViewById(R.id.search_clear_text_iv));

        AppRunner.click(again.findViewById(R.id.clear_all_label));
        // After clearing all, the list shows no rows and the history heading is gone.
        assertEquals(List.of(), AppRunner.visibleTexts(again.findViewById(R.id.auto_suggestion_list_view)));
        assertFalse(AppRunner.visibleTexts(again).contains("Recent searches"));
    }
}
