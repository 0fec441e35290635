/*
 * Inflates and fills a product ratings summary: average text, star bar, a "based on N ratings"
 * line and per-star bars drawn through RatingGraphBars. When the parent is the PDP, it also wires
 * write-review and view-all-reviews buttons. The layout is chosen once in the constructor from the
 * review count and parent, and updateView later fills the header and bars. On the PDP, updateView
 * also asks ReviewController whether a logged-in user has already reviewed the product, swapping
 * the write button for an already-reviewed label if so. Asynchronous results are posted to the UI
 * thread through the Activity.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.RatingAndReviewDetail;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.PDPContentAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.ui.controllers.ReviewController;
import com.lorretia.ui.fragments.ReviewsAndRatingsFragment;
import com.lorretia.ui.fragments.WriteReviewFragment;
import com.lorretia.utils.UiHelper;

public class RatingGraph {

    /**
     * mParent is compared with these codes. Only PARENT_PDP gets the buttons and the
     * reviewed-status checks.
     */
    public static final int PARENT_PDP = 2;
    public static final int PARENT_ALL_REVIEWS = 1;
    Activity mContext;
    private View mView;
    private RatingBar mAverageRb;
    private TextView mTitleTv;
    private TextView mHeaderDedscriptionTv;
    private RatingGraphBars mRatingGraphBars;
    private TextView mWriteReviewButton;
    private TextView mViewReviewsButton;
    private RatingAndReviewDetail mRatingAndReviewDetail;
    private String mProductId;
    private ReviewController mReviewController;
    private String mProductTitle;
    private int mParent;
    private boolean isPDPPage;
    /**
     * One listener serves both buttons and dispatches on view id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_rating_graph_write_review:
                    goToWriteReview();
                    break;
                case R.id.button_rating_graph_view_reviews:
                    goToViewReviews();
                    break;
            }
        }
    };

    /**
     * Must be set through setWriteReviewAction before a logged-out user taps write review.
     */
    private PDPContentAdapter.WriteReviewActionCallback mWriteReviewActionCallback;

    /**
     * All fields are assigned before initView, because initView reads the detail's review count
     * and mParent.
     */
    public RatingGraph(Activity context, ViewGroup viewGroup, RatingAndReviewDetail mRatingAndReviewDetail, String mProductId, String productTitle, int parent, boolean isPdpPage) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mRatingAndReviewDetail = mRatingAndReviewDetail;
        this.mProductId = mProductId;
        mReviewController = new ReviewController();
        mProductTitle = productTitle;
        mParent = parent;
        isPDPPage = isPdpPage;
        initView(viewGroup, inflater);
    }

    private void initView(ViewGroup viewGroup, LayoutInflater inflater) {
        // With zero reviews on the PDP, a compact footer layout is used. It gets a white
        // background, plus elevation 2 on API 21 and later, where setElevation exists.
        if (mRatingAndReviewDetail.getRatingDetails().getReviewCount() < 1 && mParent == PARENT_PDP) {
            mView = inflater.inflate(R.layout.rl_rating_graph_footer, viewGroup, false);
            mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mView.setElevation(2);
            }
        } else {
            // attachToRoot is false, so the parent only supplies layout params and the caller adds
            // the view.
            mView = inflater.inflate(R.layout.rating_graph, viewGroup, false);
            if(isPDPPage){
            	mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            }
        }
        initGraphView();
        initWriteRerviewView();
    }

    private void initWriteRerviewView() {
        if (mParent == PARENT_PDP) {
            intiViewAllReviewView();
            intiWriteReviewView();
        }
    }

    private void intiWriteReviewView() {
        mWriteReviewButton = (TextView) mView.findViewById(R.id.button_rating_graph_write_review);
        mWriteReviewButton.setOnClickListener(mClickListener);
        mWriteReviewButton.setVisibility(View.VISIBLE);
    }

    private void intiViewAllReviewView() {
        mViewReviewsButton = (TextView) mView.findViewById(R.id.button_rating_graph_view_reviews);
        mViewReviewsButton.setOnClickListener(mClickListener);
        // INVISIBLE rather than GONE keeps the button's space when there are no reviews.
        if (getRatingAndReviewDetail().getRatingDetails().getReviewCount() < 1) {
            mViewReviewsButton.setVisibility(View.INVISIBLE);
        } else {
            mViewReviewsButton.setVisibility(View.VISIBLE);
        }
    }

    private void initGraphView() {
        mTitleTv = (TextView) mView.findViewById(R.id.tv_rating_graph_title);
        mAverageRb = (RatingBar) mView.findViewById(R.id.rb_rating_graph_average_rating);
        mHeaderDedscriptionTv = (TextView) mView.findViewById(R.id.tv_rating_graph_header_description);
        mRatingGraphBars = new RatingGraphBars(mContext, mView);
    }

    public View getView() {
        return mView;
    }

    /**
     * A null detail hides the view. A zero review count leaves visibility as it is and skips the
     * header and bars. The reviewed-status check runs in every case.
     */
    public void updateView() {
        if (getRatingAndReviewDetail() == null) {
            mView.setVisibility(View.GONE);
        } else if (getRatingAndReviewDetail().getRatingDetails().getReviewCount() >= 1) {
            mView.setVisibility(View.VISIBLE);
            if (mRatingAndReviewDetail.getRatingDetails().getReviewCount() >= 1) {
                fillHeaderDetails();
                mRatingGraphBars.updateGraphBars(getRatingAndReviewDetail().getRatingGraphItems());
            }
        }
        handleAlreadyReviewUser();
    }

    private void fillHeaderDetails() {
        float ratingValue = getRatingAndReviewDetail().getRatingDetails().getRatingValue();
        int reviewCount = getRatingAndReviewDetail().getRatingDetails().getReviewCount();

        // The title is formatted from the average rating through a one-decimal string resource.
        mTitleTv.setText(mContext.getString(R.string.rating_x_one_decimal, ratingValue));
        mAverageRb.setRating(ratingValue);
        // The count chooses the plural form and is also passed as the format argument, so 1 picks
        // the singular text and 12 the plural.
        mHeaderDedscriptionTv.setText(mContext.getResources().getQuantityString(R.plurals.based_on_x_ratings, reviewCount, reviewCount));

    }

    private void goToViewReviews() {
        // The host must be a HomeActivity for this cast and its fragment helper.
        ReviewsAndRatingsFragment fragment = ReviewsAndRatingsFragment.newInstance(mProductId, mProductTitle, mRatingAndReviewDetail);
        ((HomeActivity) mContext).getHomeFragmentHelper().startFragment(fragment, HomeHelper.FragmentType.PDP_ALL_REVIEWS, "");
    }

    private void goToWriteReview() {
        if (mReviewController.isLoggedIn()) {
            // false marks the check as tap-driven, so a not-reviewed result opens the write form.
            checkAlreadyReviewedStatus(false);

        } else {
            openLoginActivity();
        }
    }

    RatingAndReviewDetail getRatingAndReviewDetail() {
        return mRatingAndReviewDetail;
    }

    public void setRatingAndReviewDetail(RatingAndReviewDetail ratingAndReviewDetail) {
        mRatingAndReviewDetail = ratingAndReviewDetail;
    }

    private void handleAlreadyReviewUser() {
        if (mReviewController.isLoggedIn() && mParent == RatingGraph.PARENT_PDP) {
            checkAlreadyReviewedStatus(true);
        }
    }

    /**
     * true means an automatic check that only updates the button and label, while false can also
     * open the write form. Failures show the error message as a toast on the UI thread.
     */
    private void checkAlreadyReviewedStatus(final boolean notUserDriven) {
        mReviewController.fetchAlreadyReviewedStatusForProduct(mProductId, new ICallback<Boolean, ResponseError>() {
            @Override
            public void success(final Boolean alreadyReviewed) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onReviewedStatusFetchSuccess(notUserDriven, alreadyReviewed);
                    }
                });
            }

            @Override
            public void failure(final ResponseError error) {
            	mContext.runOnUiThread(()->{
                        UiHelper.showToastMessage(mContext, error.getErrorMessage());
                });
            }
        });
    }

    final void onReviewedStatusFetchSuccess(boolean notUserDriven, Boolean alreadyReviewed) {
        if (mParent == RatingGraph.PARENT_PDP) {
            setupWriteReviewStatus(!alreadyReviewed);
        }
        // The form opens only for a tap-driven check when the user has not reviewed. Example:
        // false and false open it, while an already-reviewed result only shows the label.
        boolean goToWriteReview = !notUserDriven && !alreadyReviewed;
        if (goToWriteReview) {
            openWriteReviewFragment();
        }
    }

    private void openWriteReviewFragment() {
        // Replaces the home container and adds the change to the back stack, so Back returns here.
        // commitAllowingStateLoss lets the commit go through even after the activity state was
        // saved.
        WriteReviewFragment writeReviewFragment = WriteReviewFragment.newInstance(mProductId, mProductTitle);
        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_activity_container, writeReviewFragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    private void openLoginActivity() {
        mWriteReviewActionCallback.onWriteReviewClick(1);
    }

    /**
     * mWriteReviewButton is only assigned on the PDP path, which matches the PARENT_PDP guard in
     * the only caller.
     */
    private void setupWriteReviewStatus(boolean canWriteReview) {
        View alreadyReviewedLabel = mView.findViewById(R.id.tv_rating_graph_already_reviewed);
        if (canWriteReview) {
            mWriteReviewButton.setVisibility(View.VISIBLE);
            alreadyReviewedLabel.setVisibility(View.GONE);
        } else {
            mWriteReviewButton.setVisibility(View.GONE);
            alreadyReviewedLabel.setVisibility(View.VISIBLE);
        }
    }

    public void setWriteReviewAction(PDPContentAdapter.WriteReviewActionCallback writeReviewActionCallback) {
        mWriteReviewActionCallback = writeReviewActionCallback;
    }

    /**
     * Behaves like a tap by a logged-in user: when the user has not reviewed yet, it also opens
     * the write form.
     */
    public void updateWriteReviewStatus() {
        checkAlreadyReviewedStatus(false);
    }
}
