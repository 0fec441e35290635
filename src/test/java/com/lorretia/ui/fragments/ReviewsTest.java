/*
 * Drives the app's review screens end to end against the test backend and checks what the user
 * sees and what the server records. Each test opens a product page, expands its reviews group to
 * reach the rating summary, and goes on to the all-reviews list, the review form or My Reviews.
 * The helpers share one path: openRatingGroup finds the summary row, allReviews waits for the list
 * fragment, and reviewTitles and rowOf read only rows laid out as list children. The tall window
 * in the configuration keeps every review row laid out, and each test starts signed out.
 */
package com.lorretia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Reviews: the rating summary and all reviews of a product, votes and abuse reports, writing a
 * review, and the user's own reviews.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ReviewsTest {
    /**
     * Two accounts on the test backend: the first has written reviews, and the last test expects
     * the second to have none.
     */
    private static final String ASHA = "asha.rao@mail.example";
    private static final String VIKRAM = "vikram.s@mail.example";

    /**
     * The backend is set up once for the whole class, before any test opens a screen.
     */
    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
        ProductPageTest.keepOffOutsideHosts();
    }

    /**
     * Every test begins signed out, so writing a review always passes through the sign-in screen.
     */
    @Before
    public void signOut() {
        ProductBuyTest.signOutIfSignedIn();
    }

    @Test
    public void allReviewsArePagedAndSortedUnderTheRatingSummary() {
        // Product 1010's summary reads 3.7 from 11 ratings, and its reviews span two pages.
        HomeActivity home = AppRunner.openProductPage("1010");
        View graph = openRatingGroup(home);
        assertEquals("3.7", ((TextView) graph.findViewById(R.id.tv_rating_graph_title)).getText().toString());
        assertEquals("Based on 11 ratings",
                ((TextView) graph.findViewById(R.id.tv_rating_graph_header_description)).getText().toString());
        AppRunner.click(graph.findViewById(R.id.button_rating_graph_view_reviews));
        ListView reviews = allReviews(home);
        assertEquals("Reviews", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        // The adapter must reach 11 + 1 = 12 entries, one more than the 11 ratings in the summary,
        // before the second page counts as loaded.
        AppRunner.waitFor("the second page", () -> reviews.getAdapter().getCount() == 11 + 1);
        // Index 10 is the eleventh visible row, which only exists because the tall window lays out
        // every row as a list child.
        assertEquals("Fits perfectly", reviewTitles(reviews).get(10));

        shadowOf(home).clickMenuItem(R.id.menu_sort_reviews_icon);
        Dialog sort = ShadowDialog.getLatestDialog();
        ListView options = (ListView) sort.findViewById(R.id.sort_options_list);
        AppRunner.waitFor("the sort options", () -> AppRunner.visibleTexts(options).contains("Lowest Rating"));
        // The option's position is taken from the order of visible texts, which assumes each
        // option row shows exactly one text.
        int lowest = AppRunner.visibleTexts(options).indexOf("Lowest Rating");
        options.performItemClick(options.getChildAt(lowest), lowest, 0);
        // The wait passes once the first row title changes to the lowest-rated review, which shows
        // the list was reloaded in the new order.
        AppRunner.waitFor("the sorted reviews", () -> reviewTitles(reviews).size() > 0
                && "Poor stitching".equals(reviewTitles(reviews).get(0)));
        assertEquals("Shrank a bit", reviewTitles(reviews).get(1));
    }

    @Test
    public void reviewsAreVotedOnAndReportedOnceEach() {
        HomeActivity home = AppRunner.openProductPage("1006");
        AppRunner.click(openRatingGroup(home).findViewById(R.id.button_rating_graph_view_reviews));
        ListView reviews = allReviews(home);
        AppRunner.waitFor("the reviews", () -> reviewTitles(reviews).size() == 2);
        // Counts as this test reads them: index 0 is thumbs-up votes and index 1 is thumbs-down
        // votes for review 9004.
        int[] before = AppRunner.backend().reviewVotes("9004");
        // The row is looked up again by title after each tap, because the list may rebind its rows
        // once the vote is answered.
        tap(rowOf(reviews, "Superb sound").findViewById(R.id.cb_review_row_thumbs_up));
        AppRunner.waitFor("the vote", () -> "Thanks for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before[0] + 1, AppRunner.backend().reviewVotes("9004")[0]);
        CheckBox up = (CheckBox) rowOf(reviews, "Superb sound").findViewById(R.id.cb_review_row_thumbs_up);
        assertTrue(up.isChecked());
        // An accepted vote leaves the box checked and disabled, so the same row cannot be voted on
        // twice.
        assertFalse(up.isEnabled());

        tap(rowOf(reviews, "Nice").findViewById(R.id.cb_review_row_flag));
        // The report is confirmed on the server itself, not through a toast.
        AppRunner.waitFor("the report", () -> AppRunner.backend().isReviewReported("9005"));

        // On a new visit the same device's second vote is turned down by the server.
        home.onBackPressed();
        // Going back and reopening the list gives a new screen, so the refusal below has to come
        // from the server and not from a disabled box.
        AppRunner.click(openRatingGroup(home).findViewById(R.id.button_rating_graph_view_reviews));
        ListView again = allReviews(home);
        AppRunner.waitFor("the reviews", () -> reviewTitles(again).size() == 2);
        CheckBox down = (CheckBox) rowOf(again, "Superb sound").findViewById(R.id.cb_review_row_thumbs_down);
        tap(down);
        AppRunner.waitFor("the refusal", () -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the box stays unchecked, and the down-vote count on the server does
        // not change.
        assertFalse(down.isChecked());
        assertEquals(before[1], AppRunner.backend().reviewVotes("9004")[1]);
    }

    @Test
    public void aReviewIsWrittenAfterSigningInAndShowsInAllReviewsAndMyReviews() {
        HomeActivity home = AppRunner.openProductPage("1001");
        AppRunner.click(openRatingGroup(home).findViewById(R.id.button_rating_graph_view_reviews));
        ListView reviews = allReviews(home);
        // Product 1001 starts with three reviews, and the new one is later looked for among them.
        AppRunner.waitFor("the reviews", () -> reviewTitles(reviews).size() == 3);
        shadowOf(home).clickMenuItem(R.id.menu_write_review_icon);
        Intent login = AppRunner.nextStartedActivity("the sign-in screen");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // This extra tells the sign-in screen it was opened from the review list.
        assertEquals("All_Reviews", login.getStringExtra("started_from_class_key"));
        // The sign-in screen's result is handed back to the home activity, with the code
        // AppRunner.signIn returns and no data, which opens the review form.
        shadowOf(home).receiveResult(login, AppRunner.signIn(login, ASHA, "Secret@123"), null);
        AppRunner.waitFor("the review form", () -> AppRunner.topFragment(home) instanceof WriteReviewFragment);
        View form = AppRunner.topFragment(home).getView();
        assertEquals("Nova X5 Smartphone 64 GB", ((TextView) form.findViewById(R.id.tv_review_productTitle)).getText().toString());

        // An empty submit must fail on two fields together: the rating error becomes visible and
        // the title field gets its error text.
        AppRunner.click(form.findViewById(R.id.button_review_submit));
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_rating_error).getVisibility());
        assertEquals("Please enter a title for your review.",
                ((EditText) form.findViewById(R.id.et_review_heading)).getError().toString());

        ((RatingBar) form.findViewById(R.id.rb_review_rating)).setRating(4);
        ((EditText) form.findViewById(R.id.et_review_heading)).setText("Solid phone");
        ((EditText) form.findViewById(R.id.et_review_content)).setText("The battery easily lasts a day and a half, "
                + "the screen is bright outdoors and the camera is good in daylight. Calls are clear too.");
        // A successful submit returns to the review list, so a new lookup is needed to get the
        // reloaded list view.
        AppRunner.click(form.findViewById(R.id.button_review_submit));
        ListView withMine = allReviews(home);
        AppRunner.waitFor("the new review", () -> reviewTitles(withMine).contains("Solid phone"));
        assertEquals("Thank you! Your review has been submitted.", ShadowToast.getTextOfLatestToast());
        // The signed-in user's own review is marked with "(You)" after the name.
        assertEquals("Asha Rao (You)", ((TextView) rowOf(withMine, "Solid phone")
                .findViewById(R.id.tv_review_row_user_name)).getText().toString());

        // Back on the product page, the reviewed product offers no second review.
        home.onBackPressed();
        View graph = openRatingGroup(home);
        // Once the product has a review from this user, the summary shows the already-reviewed
        // label in place of the write button.
        AppRunner.waitFor("the already-reviewed label", () ->
                graph.findViewById(R.id.tv_rating_graph_already_reviewed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, graph.findViewById(R.id.button_rating_graph_write_review).getVisibility());

        // A review of another product, its form left before the server answers: the answer is
        // taken without a crash and closes no other screen.
        HomeActivity other = AppRunner.openProductPage("1002");
        AppRunner.click(openRatingGroup(other).findViewById(R.id.button_rating_graph_write_review));
        AppRunner.waitFor("the second form", () -> AppRunner.topFragment(other) instanceof WriteReviewFragment);
        View second = AppRunner.topFragment(other).getView();
        ((RatingBar) second.findViewById(R.id.rb_review_rating)).setRating(5);
        ((EditText) second.findViewById(R.id.et_review_heading)).setText("Great value");
        ((EditText) second.findViewById(R.id.et_review_content)).setText("Sturdy build, quick delivery and it does "
                + "everything the product page promised. I would happily buy it again for the family.");
        // Clearing toasts means the wait below can only be met by the answer to this second
        // submit, not by the first review's identical toast.
        ShadowToast.reset();
        second.findViewById(R.id.button_review_submit).performClick();
        // The form is popped at once, before the server answers, so its answer comes in after the
        // form has gone.
        other.getSupportFragmentManager().popBackStackImmediate();
        AppRunner.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Thank you! Your review has been submitted.", ShadowToast.getTextOfLatestToast());
        // The late answer still shows its toast and leaves the product page on top.
        assertTrue(AppRunner.topFragment(other) instanceof ProductDetailFragment);

        // The first activity still works here, and its My Reviews list includes the review written
        // above.
        home.startReviewFragment();
        AppRunner.waitFor("my reviews", () -> AppRunner.topFragment(home) instanceof MyReviewsFragment
                && AppRunner.visibleTexts(container(home)).contains("Solid phone"));
    }

    @Test
    public void myReviewsOpenFromTheDrawerAndOfferShoppingWhenThereAreNone() {
        // Signing in before the home screen starts means the drawer shows the account entries.
        AppRunner.login(ASHA, "Secret@123");
        HomeActivity home = AppRunner.startHome();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppRunner.click(home.findViewById(R.id.review_item));
        AppRunner.waitFor("my reviews", () -> AppRunner.topFragment(home) instanceof MyReviewsFragment
                && AppRunner.visibleTexts(container(home)).contains("Loved it"));
        List<String> texts = AppRunner.visibleTexts(container(home));
        assertTrue(texts.contains("ChefMate Non-Stick Cookware Set 5 pcs"));
        assertEquals("My Reviews", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());

        // The user is switched while the activity stays up; reopening My Reviews then loads the
        // second account, which has no reviews, so the empty state appears.
        AppRunner.login(VIKRAM, "Vikram@123");
        home.startReviewFragment();
        AppRunner.waitFor("the empty state", () -> home.findViewById(R.id.my_review_button_empty_view) != null
                && home.findViewById(R.id.my_review_button_empty_view).isShown());
        AppRunner.click(home.findViewById(R.id.my_review_button_empty_view));
        Intent start = AppRunner.nextStartedActivity("the home screen");
        // The empty-state button starts the home screen with the HOME start view.
        assertEquals("HOME", start.getStringExtra("home_start_view_name"));
    }

    // ------------------------------------------------------------------ helpers

    private static ViewGroup container(HomeActivity home) {
        // The container holds whichever fragment is on top, so visible texts read through it cover
        // only the current screen.
        return (ViewGroup) home.findViewById(R.id.home_activity_container);
    }

    /** Opens the page's reviews group and gives its rating summary. */
    private static View openRatingGroup(HomeActivity home) {
        // The product details list is only searched once the product page fragment is on top and
        // its view exists.
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(home) instanceof ProductDetailFragment
                && home.findViewById(R.id.productDetails_elv) != null);
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.productDetails_elv);
        // The reviews group is the second-to-last group: with six groups, for example, group index
        // 4 is expanded.
        int group = list.getExpandableListAdapter().getGroupCount() - 2;
        if (!list.isGroupExpanded(group)) {
            list.expandGroup(group);
        }
        // Scrolling to the last row makes the summary a laid-out child, because findViewById on a
        // list only reaches attached children.
        list.setSelection(list.getCount() - 1);
        AppRunner.waitFor("the rating summary", () -> list.findViewById(R.id.button_rating_graph_write_review) != null);
        // The write button only serves as an anchor; its ancestors are walked up to the list's
        // direct child, the row holding the whole summary.
        View button = list.findViewById(R.id.button_rating_graph_write_review);
        View graph = button;
        while (graph.getParent() != list) {
            graph = (View) graph.getParent();
        }
        return graph;
    }

    private static ListView allReviews(HomeActivity home) {
        // This waits for both the fragment and its list view, since the fragment can be on top
        // before its view is inflated.
        AppRunner.waitFor("all reviews", () -> AppRunner.topFragment(home) instanceof ReviewsAndRatingsFragment
                && home.findViewById(R.id.lv_review_rating_all_reviews) != null);
        return (ListView) home.findViewById(R.id.lv_review_rating_all_reviews);
    }

    /**
     * Titles come back in on-screen order; children without a title view are skipped, so the index
     * of a title need not match its child index.
     */
    private static List<String> reviewTitles(ListView reviews) {
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < reviews.getChildCount(); i++) {
            View title = reviews.getChildAt(i).findViewById(R.id.tv_review_row_title);
            if (title != null) {
                titles.add(((TextView) title).getText().toString());
            }
        }
        return titles;
    }

    /**
     * The first laid-out row whose title matches exactly is returned; if none matches, an
     * AssertionError naming the title fails the test.
     */
    private static View rowOf(ListView reviews, String title) {
        for (int i = 0; i < reviews.getChildCount(); i++) {
            View row = reviews.getChildAt(i);
            View titleView = row.findViewById(R.id.tv_review_row_title);
            if (titleView != null && ((TextView) titleView).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no review " + title);
    }

    /** Taps a check box, which has no click listener of its own. */
    private static void tap(View checkBox) {
        // performClick on a check box toggles its checked state and runs its listeners, in the
        // same way a user tap would.
        checkBox.performClick();
        AppRunner.waitFor("the tap", () -> true);
    }

}
