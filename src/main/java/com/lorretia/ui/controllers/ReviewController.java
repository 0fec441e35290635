/*
 * Runs review operations on new background threads and reports through ICallback on those threads.
 * Review calls go to the review feature singleton. User identity comes from ProfileFeature or from
 * a ProfileActivityController that each instance creates. Submitting a review, checking the
 * already-reviewed status and listing the user's own reviews all handle errors the same way: on
 * SERVER_ERROR they join every error message with commas, and other non-OKAY statuses are mapped
 * through UiHelper. Listing all reviews, reporting and rating pass the feature's result to success
 * without checking the status.
 */
package com.lorretia.ui.controllers;

import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.MyReviews;
import com.lorretia.entities.ProductReviewed;
import com.lorretia.entities.RatingAndReviewDetail;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.ReviewDetails;
import com.lorretia.entities.SortConfigs;
import com.lorretia.entities.SuccessResponse;
import com.lorretia.features.ProfileFeature;
import com.lorretia.features.ReviewFeature;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.utils.UiHelper;

public class ReviewController {

    private ReviewFeature mReviewFeature;
    private ProfileActivityController mProfileActivityController;

    public ReviewController() {
        mReviewFeature = ReviewFeature.getInstance();
        mProfileActivityController = new ProfileActivityController();
    }

    public void getAllReviewsForProduct(String productId, int offset, int limit, SortConfigs sortConfigs,
                                        ICallback<RatingAndReviewDetail, String> iCallback){
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the sort field of sortConfigs is passed on, and sortConfigs is dereferenced
                // on the worker thread. The result goes to success whatever its status, so failure
                // is never called.
                RatingAndReviewDetail ratingAndReviewDetail = mReviewFeature.getAllReview(productId, offset, limit, sortConfigs.getSortField());
                iCallback.success(ratingAndReviewDetail);
            }
        });

        thread.start();
    }

    public void writeReview(ReviewDetails reviewDetails, ICallback<String, String> iCallback){

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SuccessResponse successResponse = mReviewFeature.submitReview(reviewDetails);
                if(successResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
                    iCallback.success("");
                } else if(successResponse.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    String message = "";
                    for(ResponseError responseError : successResponse.getErrors()) {
                        message += responseError.getErrorMessage() + ",";
                    }

                    // Each message gets a trailing comma, and this substring drops the last one.
                    // For example, errors "A" and "B" become "A,B".
                    message = message.substring(0, message.length() - 1);
                    iCallback.failure(message);
                }else {
                    String errorMessage = UiHelper.convertEntityStatusCodeToMsg(successResponse.getStatus().name());
                    iCallback.failure(errorMessage);
                }
            }
        });

        thread.start();

    }

    public String getUserName(){
        return ProfileFeature.getInstance().getUserName();
    }

    public void fetchAlreadyReviewedStatusForProduct(final String productId, final ICallback<Boolean, ResponseError> reviewedCallback) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ProductReviewed productReviewed = mReviewFeature.isAlreadyReview(productId);
                if(productReviewed.getStatus().equals(BaseEntity.Status.OKAY)) {
                    // Success carries only the reviewed flag from the response.
                    reviewedCallback.success(productReviewed.isReview());
                }else if(productReviewed.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    String message = "";
                    for(ResponseError responseError : productReviewed.getErrors()) {
                        message += responseError.getErrorMessage() + ",";
                    }

                    message = message.substring(0, message.length() - 1);

                    // The joined messages are wrapped in a ResponseError with an empty code.
                    reviewedCallback.failure(new ResponseError("", message));
                }else {
                    String errorMessage = UiHelper.convertEntityStatusCodeToMsg(productReviewed.getStatus().name());
                    reviewedCallback.failure(new ResponseError("", errorMessage));
                }
            }
        });

        thread.start();
    }

    public String getUserId(){
        return mProfileActivityController.getUserId();
    }

    public boolean isLoggedIn(){
        return mProfileActivityController.isUserLoggedIn();
    }


    public void reportAbuse(String reviewId, final ICallback<Boolean,String> reportCallBack){
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SuccessResponse successResponse = mReviewFeature.reportReview(reviewId);
                // Success receives the response's own success flag. A failed report therefore
                // arrives as success(false), not as failure.
                reportCallBack.success(successResponse.isResponseSuccess());

            }
        });
        thread.start();
    }

    public void rateReview(String reviewId, boolean isLiked, final ICallback<Boolean,String> rateCallBack){
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SuccessResponse successResponse = mReviewFeature.rateReview(reviewId, isLiked);
                // As with reportAbuse, an unsuccessful rating is delivered through success with
                // false.
                rateCallBack.success(successResponse.isResponseSuccess());
            }
        });

        thread.start();
    }

    public void getMyReviews(int offset, int mNumberOfItemsToBeFetch, final ICallback<MyReviews, String> myReviewCallBack) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MyReviews myReview = mReviewFeature.getMyReviews(offset, mNumberOfItemsToBeFetch);
                if(myReview.getStatus().equals(BaseEntity.Status.OKAY)) {
                    myReviewCallBack.success(myReview);
                } else if(myReview.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    String message = "";
                    for(ResponseError responseError : myReview.getErrors()) {
                        // A NO_REVIEWS_FOUND error anywhere in the list ends the run with an empty
                        // failure message. Any messages collected before it are dropped.
                        if(responseError.getErrorCode().equals("NO_REVIEWS_FOUND")) {
                            myReviewCallBack.failure("");
                            return;
                        }
                        message += responseError.getErrorMessage() + ",";
                    }

                    message = message.substring(0, message.length() - 1);

                    myReviewCallBack.failure(message);
                }else {
                    String errorMessage = UiHelper.convertEntityStatusCodeToMsg(myReview.getStatus().name());
                    myReviewCallBack.failure(errorMessage);
                }
            }
        });

        thread.start();
    }
}
