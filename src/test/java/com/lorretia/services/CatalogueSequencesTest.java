/*
 * Runs short end-to-end sequences through the catalogue-side features and services against one
 * shared backend, fetched once before the tests. In each sequence the output of one call feeds the
 * next: a root category leads to its sub-categories and a sorted product page, a suggestion leads
 * to a search, a hit to its detail, stock and payment options, and a coupon to its product list.
 * The stock test changes backend data and puts it back in a finally block. The review test logs in
 * first and logs out at its end. Several tests read a backend counter before a call and expect it
 * to rise by exactly one after it.
 */
package com.lorretia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorretia.AppRunner;
import com.lorretia.common.DealLaunchType;
import com.lorretia.common.PromoType;
import com.lorretia.common.RequestDownloadType;
import com.lorretia.entities.AppVersionStatus;
import com.lorretia.entities.BaseEntity.Status;
import com.lorretia.entities.Category;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.InstaCouponDetails;
import com.lorretia.entities.MyReviews;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductItem;
import com.lorretia.entities.RatingAndReviewDetail;
import com.lorretia.entities.RefreshedData;
import com.lorretia.entities.ReviewDetails;
import com.lorretia.entities.SearchResultByAutoComp;
import com.lorretia.entities.SearchResultItemByAutoComp;
import com.lorretia.entities.StartUpDetails;
import com.lorretia.entities.TvSchedule;
import com.lorretia.entities.TVProduct;
import com.lorretia.features.CategoryFeature;
import com.lorretia.features.InstaCouponFeature;
import com.lorretia.features.NotificationFeature;
import com.lorretia.features.ProductFeature;
import com.lorretia.features.ProfileFeature;
import com.lorretia.features.PromotionFeature;
import com.lorretia.features.ReviewFeature;
import com.lorretia.features.SearchFeature;
import com.lorretia.features.StartupFeature;
import com.lorretia.services.scheduler.LogService;
import com.lorretia.tv.TVFeature;
import com.lorretia.tv.TVService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.BackendStandIn;

/**
 * Catalogue, reviews, live TV and the small services (push token, exception log, insta coupon):
 * short sequences through the app's own features and services against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueSequencesTest {

    /**
     * Backend handle shared by every test here; tests read its counters and change its stock
     * through it.
     */
    private static BackendStandIn sBackend;

    @BeforeClass
    public static void startBackend() {
        // Fetched once before any test, so each test can compare the backend's counters before and
        // after its own calls.
        sBackend = AppRunner.backend();
    }

    @Test
    public void startupCategoryPagingSearchProductStockAndDeals() {
        // The fresh startup data supplies the root category used below and the promotion count
        // that the later refresh must match.
        StartUpDetails startup = StartupFeature.getInstance().getFreshData();
        assertEquals(Status.OKAY, startup.getStatus());
        assertFalse(startup.getPromotions().isEmpty());
        assertEquals("1800-000-1234", StartupFeature.getInstance().getSupportDisplayCallNo());
        assertTrue(StartupFeature.getInstance().getManageCardsUrl().startsWith("https://"));
        // NONE is the answer for a build that needs no update prompt.
        assertEquals("the running build is current", AppVersionStatus.AppVersionType.NONE,
                StartupFeature.getInstance().getAppVersionStatus());

        // A root category of the startup data, then its sub-categories, then a sorted page of one.
        Category root = startup.getCategories().get(0);
        // Offset 0 with a count of 20 asks for the first page of up to 20 sub-categories of the
        // first root category.
        CategoryDetails subs = CategoryFeature.getInstance().getSubCategories(root.getCategoryId(), root.getCategoryName(), 0, 20);
        assertEquals(Status.OKAY, subs.getStatus());
        Category leaf = subs.getSubCategoryList().get(0);
        // Offset 0 and page size 2, sorted by ascending price, with no filters, empty extra
        // strings and no promotion, so the page holds just the two cheapest products.
        CategoryDetails page1 = CategoryFeature.getInstance().getProductList(leaf.getCategoryId(), 0, 2, "",
                "PRICE_ASCENDING", new ArrayList<>(), "", PromoType.NOT_PROMO);
        assertEquals(Status.OKAY, page1.getStatus());
        assertEquals(2, page1.getProductList().size());
        // More than two products in total guarantees that the second page below is not empty.
        assertTrue(page1.getTotalItemCount() > 2);
        // With ascending sort, the first product on the page can cost no more than the second.
        assertTrue(page1.getProductList().get(0).getSellingPrice() <= page1.getProductList().get(1).getSellingPrice());
        CategoryDetails page2 = CategoryFeature.getInstance().getProductList(leaf.getCategoryId(), 2, 2, "",
                "PRICE_ASCENDING", new ArrayList<>(), "", PromoType.NOT_PROMO);
        // The second page starts at offset 2, so it holds min(2, total - 2) products: a total of 3
        // gives 1 product, and a total of 5 or more gives 2.
        assertEquals(Math.min(2, page1.getTotalItemCount() - 2), page2.getProductList().size());
        // A different first product shows that the offset really moved the page instead of
        // returning the first page again.
        assertFalse(page2.getProductList().get(0).getId().equals(page1.getProductList().get(0).getId()));

        // Auto-suggest, then the search its first suggestion leads to.
        SearchResultByAutoComp suggestions = SearchFeature.getInstance().getSearchResultByAutoComplete("nova");
        assertEquals(Status.OKAY, suggestions.getStatus());
        // Index 1 is taken because index 0 holds a category header rather than a suggestion, as
        // the next assertion checks.
        SearchResultItemByAutoComp first = suggestions.getSearchResultList().get(1);
        assertTrue("a category header comes first", suggestions.getSearchResultList().get(0).isRootCategory());
        assertTrue(first.getSuggest().toLowerCase().contains("nova"));
        // Searching with the suggestion's own text must return products whose titles contain the
        // typed fragment.
        CategoryDetails found = SearchFeature.getInstance().getSearchResultByKeyword(first.getSuggest());
        assertEquals(Status.OKAY, found.getStatus());
        assertFalse(found.getProductList().isEmpty());
        Product hit = found.getProductList().get(0);
        assertTrue(hit.getTitle().toLowerCase().contains("nova"));

        // Detail of the hit, then its stock where it is delivered and where it is not.
        Product detail = CategoryFeature.getInstance().getProduct(hit.getId(), "");
        assertEquals(Status.OKAY, detail.getStatus());
        assertEquals(hit.getTitle(), detail.getTitle());
        assertFalse(detail.getItems().isEmpty());
        // The first pincode is served, so the first item of the product must be deliverable there.
        Product deliverable = ProductFeature.getInstance().getStockInfoForPincode(hit.getId(), "400001");
        assertTrue(deliverable.getItems().get(0).isDeliverable());
        // For the second pincode, every item of the same product must come back undeliverable, not
        // just the first.
        Product notDelivered = ProductFeature.getInstance().getStockInfoForPincode(hit.getId(), "700001");
        for (ProductItem item : notDelivered.getItems()) {
            assertFalse(item.isDeliverable());
        }

        // Payment options are asked for the deliverable pincode and must not be empty.
        assertFalse(ProductFeature.getInstance().getPaymentOptions(hit.getId(), "400001").getPaymentOptionList().isEmpty());

        // Notify-me for an item out of stock is remembered once the server takes it.
        assertEquals(Status.OKAY, ProductFeature.getInstance().processNotifyMeRequest("1005", "100501",
                "asha.rao@mail.example", "Asha").getStatus());
        // After the server accepts the request, the app remembers the item id locally, so the
        // screen can show the item as already notified.
        assertTrue(ProductFeature.getInstance().isItemAlreadyNotified("100501"));

        // The home feed's refresh and its live TV tile.
        RefreshedData refreshed = StartUpService.getInstance().getRefreshableData("DEFAULTPROMOS");
        // The refresh is asked for the default promotions and must succeed.
        assertEquals(Status.OKAY, refreshed.getStatus());
        // The refresh returns as many promotions as the startup data carried.
        assertEquals(startup.getPromotions().size(), refreshed.getPromotions().size());
        assertFalse(StartupFeature.getInstance().getHomeLiveTvData().getChannelsList().isEmpty());

        // Deals of a promotion the home feed carries.
        CategoryDetails deals = PromotionFeature.getInstance().getDealDetail("SUPERDEALS", 0, 10,
                RequestDownloadType.NETWORK, DealLaunchType.NA, false);
        // Deals are fetched from the network at offset 0 with up to 10 products, for a promotion
        // the home feed carries.
        assertEquals(Status.OKAY, deals.getStatus());
        assertFalse(deals.getProductList().isEmpty());
        assertFalse(deals.getProductList().get(0).getTitle().isEmpty());
    }

    @Test
    public void aStockCheckAfterTheLastPiecesAreSoldShowsTheProductSoldOut() {
        // The product page is loaded while the item still has stock, so the change made below
        // happens with the page already open.
        Product page = CategoryFeature.getInstance().getProduct("1023", "");
        assertEquals(Status.OKAY, page.getStatus());
        assertTrue(page.isInStock());

        // The last pieces are sold elsewhere while the page is open; the pincode check says so.
        sBackend.setStock("102301", 0);
        // The restore runs in finally, so an assertion that fails here cannot leave the item sold
        // out for the tests that follow.
        try {
            Product checked = ProductFeature.getInstance().getStockInfoForPincode("1023", "400001");
            assertEquals(Status.OKAY, checked.getStatus());
            // The pincode check reads the new stock from the server rather than the quantity on
            // the loaded page.
            assertEquals(0, checked.getItems().get(0).getStockQuantity());
            // The product's in-stock flag follows its items' quantities, so zero pieces makes the
            // whole product sold out.
            assertFalse("the product is sold out after the stock check", checked.isInStock());
        } finally {
            // Puts 11 pieces back, even when an assertion failed, so later tests see the product
            // in stock again.
            sBackend.setStock("102301", 11);
        }
    }

    @Test
    public void reviewCreateListLikeAndMyReviews() {
        // Reviews belong to a user, so this user must be logged in before any review call.
        AppRunner.login("vikram.s@mail.example", "Vikram@123");
        ReviewFeature reviews = ReviewFeature.getInstance();
        String productId = "1007";
        // The product starts without a review from this user.
        assertFalse(reviews.isAlreadyReview(productId).isReview());
        // Neither the product nor the user has reviews yet: the code the screens test for.
        RatingAndReviewDetail none = reviews.getAllReview(productId, 0, 10);
        // Having no reviews comes back as SERVER_ERROR carrying the NO_REVIEWS_FOUND code, not as
        // an OKAY reply with an empty list.
        assertEquals(Status.SERVER_ERROR, none.getStatus());
        assertEquals("NO_REVIEWS_FOUND", none.getErrors().get(0).getErrorCode());
        assertEquals("NO_REVIEWS_FOUND", reviews.getMyReviews(0, 10).getErrors().get(0).getErrorCode());

        // The new review carries the title and the 4-star rating that are checked once it is
        // listed.
        ReviewDetails mine = new ReviewDetails("Loud and clear for its size.", "Vikram", "Good speaker", 4f, productId);
        assertTrue(reviews.submitReview(mine).isResponseSuccess());
        // After the submit succeeds, the product counts as already reviewed by this user.
        assertTrue(reviews.isAlreadyReview(productId).isReview());

        RatingAndReviewDetail after = reviews.getAllReview(productId, 0, 10);
        assertEquals(Status.OKAY, after.getStatus());
        // This user's review is the only one, so the list holds exactly one entry.
        assertEquals(1, after.getReviewsList().size());
        ReviewDetails listed = after.getReviewsList().get(0);
        assertEquals("Good speaker", listed.getTitle());
        // A delta of 0 requires the rating to come back exactly as it was submitted.
        assertEquals(4f, listed.getUserRating(), 0f);

        // Passing true casts a helpful vote on the listed review.
        assertTrue(reviews.rateReview(listed.getReviewId(), true).isResponseSuccess());
        RatingAndReviewDetail liked = reviews.getAllReview(productId, 0, 10, "MOST_HELPFUL");
        // The yes-count is compared with the snapshot taken before the vote, so it must have grown
        // by exactly one.
        assertEquals(listed.getYesFlagCount() + 1, liked.getReviewsList().get(0).getYesFlagCount());
        // One vote per user.
        assertFalse(reviews.rateReview(listed.getReviewId(), true).isResponseSuccess());

        // The user's own review list now holds the review that was just submitted.
        MyReviews my = reviews.getMyReviews(0, 10);
        assertEquals(Status.OKAY, my.getStatus());
        assertEquals(1, my.getReviewList().size());
        assertEquals("Good speaker", my.getReviewList().get(0).getTitle());
        // Logs out, so the session does not carry into other tests.
        ProfileFeature.getInstance().logoutUser();
    }

    @Test
    public void liveTvScheduleOnAirProductsAndViewSession() {
        // Empty date and channel arguments ask for today's schedule.
        TvSchedule schedule = TVService.getInstance().getTVSchedule("", "");
        assertEquals(Status.OKAY, schedule.getStatus());
        assertFalse(schedule.getTvChannelScheduleList().isEmpty());

        // The on-air products are keyed by channel name, so the first scheduled channel must have
        // an entry with products.
        HashMap<String, TVProduct> onAir = TVFeature.getInstance().getTvOnAirScheduleProductList("live");
        String channel = schedule.getTvChannelScheduleList().get(0).getChannelName();
        assertNotNull(onAir.get(channel));
        assertFalse(onAir.get(channel).getProduct().isEmpty());

        // Yesterday is now minus 24 × 3600 × 1000 = 86,400,000 ms, sent as a decimal string of
        // epoch milliseconds.
        String yesterday = String.valueOf(System.currentTimeMillis() - 24L * 3600 * 1000);
        TvSchedule past = TVService.getInstance().getTVSchedule(yesterday, "");
        assertEquals(Status.OKAY, past.getStatus());

        // The session count is read before the upload, so the check afterwards expects exactly one
        // more session.
        int sessions = sBackend.tvViewSessions();
        assertTrue(TVService.getInstance().uploadViewedDuration(42));
        // A viewing of 42 is recorded as one new view session on the backend.
        assertEquals(sessions + 1, sBackend.tvViewSessions());
    }

    @Test
    public void pushTokenExceptionLogAndInstaCoupon() {
        // The registered flag is cleared first, and registration then reaches the backend, which
        // records the token.
        NotificationFeature.getInstance().setGCMTokenFlag(false);
        assertTrue(NotificationFeature.getInstance().registerGCMToken("push-token-77"));
        assertTrue(sBackend.pushTokens().contains("push-token-77"));

        // The error count is read before logging, so the check afterwards expects exactly one more
        // logged error.
        int logged = sBackend.loggedErrorCount();
        assertEquals(Status.OKAY, LogService.getInstance().log("java.lang.IllegalStateException: test").getStatus());
        assertEquals(logged + 1, sBackend.loggedErrorCount());

        // The coupon must come with a code and with the ids of the products it applies to.
        InstaCouponDetails coupon = InstaCouponFeature.getInstance().fetchInstaCouponDetails();
        assertEquals(Status.OKAY, coupon.getStatus());
        assertFalse(coupon.getCouponCode().isEmpty());
        assertFalse(coupon.getProductIds().isEmpty());
        // The coupon's comma-separated id string is joined with hyphens instead before it is
        // passed to the product lookup.
        List<Product> products = InstaCouponFeature.getInstance().fetchInstaProductDetails(
                coupon.getProductIdsString().replace(",", "-"));
        assertEquals(coupon.getProductIds().size(), products.size());
        // The coupon's ids are trimmed before comparison, and the first product returned must
        // match the first id, so the lookup keeps the coupon's order.
        assertEquals(coupon.getProductIds().get(0).trim(), products.get(0).getId());
    }
}
