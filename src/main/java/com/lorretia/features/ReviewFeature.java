/*
 * Forwards each review action to the ReviewService singleton and returns its reply unchanged,
 * keeping no state of its own.
 */
package com.lorretia.features;

import com.lorretia.entities.MyReviews;
import com.lorretia.entities.ProductReviewed;
import com.lorretia.entities.RatingAndReviewDetail;
import com.lorretia.entities.ReviewDetails;
import com.lorretia.entities.SuccessResponse;
import com.lorretia.services.ReviewService;

/**
 * ReviewFeature acts as controller class for all review calls.
 *
 */
public class ReviewFeature {
    private static ReviewFeature sInstance = null;

    private ReviewFeature() {
    }

    /**
     * Method to return of ReviewFeature class object.
     *
     * @return returns ReviewFeature instance
     */
    public static ReviewFeature getInstance() {
        if (sInstance == null) {
            sInstance = new ReviewFeature();
        }
        return sInstance;

    }

    public RatingAndReviewDetail getAllReview(String productId, int countToDownload, int startCount) {
        return ReviewService.getInstance().getAllReview(productId, countToDownload, startCount);
    }

    public RatingAndReviewDetail getAllReview(String productId, int countToDownload, int startCount, String sortBy) {
        // The sortBy overload passes the sort key through; the other overload leaves the order to
        // the service.
        return ReviewService.getInstance().getAllReview(productId, countToDownload, startCount, sortBy);
    }

    public SuccessResponse submitReview(ReviewDetails userReview) {
        return ReviewService.getInstance().submitReview(userReview);
    }

    public SuccessResponse rateReview(String reviewId, boolean isGiveLike) {
        return ReviewService.getInstance().rateReviw(reviewId, isGiveLike);
    }

    public SuccessResponse reportReview(String reviewId) {
        return ReviewService.getInstance().reportAbuse(reviewId);
    }

    public ProductReviewed isAlreadyReview(String productId) {
        return ReviewService.getInstance().isAlreadyReviewed(productId);
    }

    public void clearProductSessionData(String productId) {
        // Clears the already-reviewed cache for one product only; logout in ProfileFeature clears
        // it for all products.
        ReviewService.getInstance().clearAlreadyReviewCache(productId);
    }

    public MyReviews getMyReviews(int size, int offset) {
        // Takes the page size before the offset, the same order as getAllReview's count and start.
        return ReviewService.getInstance().getMyReviews(size, offset);
    }
}
