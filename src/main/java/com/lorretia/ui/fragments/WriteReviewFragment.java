/*
 * Shows a review form for one product and submits it. newInstance stores the product id and title
 * as arguments. onAttach casts the host to HomeActivity and creates the ReviewController, and
 * onActivityCreated fills the header views and wires the submit button. On a click, validateData
 * checks the rating, heading and comment. The form is then hidden behind a progress dialog and the
 * ReviewDetails built by getUserReviewData goes to writeReview. Its callback dismisses the dialog
 * on the UI thread and either leaves the screen or shows the form again with the error text.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.ReviewDetails;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.ui.controllers.ReviewController;
import com.lorretia.utils.UiHelper;

public class WriteReviewFragment extends Fragment {

    /**
     * Minimum comment length, checked with EditText.length(), so a 119-character comment fails and
     * one of 120 characters passes.
     */
    private static final int REVIEW_MIN_CHARACTERS = 120;

    /**
     * Argument keys written by newInstance and read back in onActivityCreated and
     * getUserReviewData.
     */
    private static final String PRODUCT_ID_KEY = "productId";

    private static final String PRODUCT_TITLE_KEY = "productTitle";

    private ReviewController mReviewController;

    private HomeActivity mHomeActivity;

    private String mProductId;

    /**
     * A new dialog is created on each valid submit and dismissed in both callback branches, which
     * expect a submit to have set it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Left blank intentionally
     */
    public WriteReviewFragment() {
        // Left blank intentionally
    }

    /**
     * Fragments recreated by the system come back through the empty constructor, so the product
     * data travels in the arguments Bundle rather than in constructor fields.
     */
    public static WriteReviewFragment newInstance(String productId, String productTitle) {
        WriteReviewFragment reviewFragment = new WriteReviewFragment();
        Bundle args = new Bundle();
        args.putString(PRODUCT_ID_KEY, productId);
        args.putString(PRODUCT_TITLE_KEY, productTitle);
        reviewFragment.setArguments(args);
        return reviewFragment;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException under any other activity; the fragment relies on
        // HomeActivity for the action bar, current-fragment tracking and back navigation.
        mHomeActivity = (HomeActivity) activity;
        mReviewController = new ReviewController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resize mode lets the layout shrink above the keyboard so the form fields stay reachable
        // while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mHomeActivity.getSupportActionBar().setLogo(R.drawable.logo_hs18);
        return inflater.inflate(R.layout.review_write_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // isEmpty is called on both values directly, so a null id or title throws
        // NullPointerException here.
        mProductId = getArguments().getString(PRODUCT_ID_KEY);
        String productTitle = getArguments().getString(PRODUCT_TITLE_KEY);

        TextView tvProductId = (TextView) getView().findViewById(R.id.tv_review_productId);
        // An empty id or title hides its row instead of showing a blank label.
        if (mProductId.isEmpty()) {
            tvProductId.setVisibility(View.GONE);
        } else {
            tvProductId.setText(getString(R.string.product_code, mProductId));
        }

        TextView tvProductTitle = (TextView) getView().findViewById(R.id.tv_review_productTitle);
        if (productTitle.isEmpty()) {
            tvProductTitle.setVisibility(View.GONE);
        } else {
            tvProductTitle.setText(productTitle);
        }

        ((TextView) getView().findViewById(R.id.button_review_submit)).setOnClickListener(onClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on first display, so returning from another screen marks
        // this form as current again.
        mHomeActivity.setCurrentFragment(HomeHelper.FragmentType.PDP_WRITE_REVIEW);
    }

    @Override
    public void onStop() {
        // getView is null once the view has been torn down; the heading field's window token is
        // enough to close the keyboard for the whole window.
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) mHomeActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((EditText) getView().findViewById(R.id.et_review_heading)).getWindowToken(), 0);
        }
        super.onStop();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_review_submit) {
                if (validateData()) {
                    mProgressDialog = new ProgressDialog(mHomeActivity, getString(R.string.loading), false);
                    mProgressDialog.show();
                    // Hiding the form blocks a second submit while the request runs; the failure
                    // branch makes it visible again.
                    getView().findViewById(R.id.ll_write_review_layout).setVisibility(View.GONE);
                    mReviewController.writeReview(getUserReviewData(), onDataSubmitCallBack);
                }
            }
        }
    };

    private ICallback<String, String> onDataSubmitCallBack = new ICallback<String, String>() {

        @Override
        public void success(String response) {
            // The callbacks may arrive off the main thread, so the dialog and view changes are
            // posted to the UI thread.
            mHomeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                    UiHelper.showToastMessage(mHomeActivity, mHomeActivity.getString(R.string.thank_you_review));
                    // A form left before the answer has no view and is off screen already.
                    if (getView() != null) {
                        getView().findViewById(R.id.ll_write_review_layout).setVisibility(View.GONE);
                        mHomeActivity.onBackPressed();
                    }
                }
            });
        }

        @Override
        public void failure(final String errorData) {
            mHomeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                    if (getView() != null) {
                        getView().findViewById(R.id.ll_write_review_layout).setVisibility(View.VISIBLE);
                    }
                    // The error text from the controller is shown to the user unchanged.
                    UiHelper.showToastMessage(mHomeActivity, errorData);
                }
            });
        }
    };

    private ReviewDetails getUserReviewData() {

        RatingBar ratingBar = (RatingBar) getView().findViewById(R.id.rb_review_rating);
        EditText etHeading = (EditText) getView().findViewById(R.id.et_review_heading);
        EditText etComment = (EditText) getView().findViewById(R.id.et_review_content);

        String productId = getArguments().getString(PRODUCT_ID_KEY);
        // The user id comes from the controller, not from the form.
        String userId = mReviewController.getUserName();

        return new ReviewDetails(etComment.getText().toString(),
                userId,
                etHeading.getText().toString(),
                ratingBar.getRating(),
                productId);

    }

    /**
     * All three fields are checked even after one fails, so every error shows at once; for example
     * a rating of 0 plus an empty heading marks both and returns false.
     */
    private boolean validateData() {

        boolean isValid = true;

        RatingBar ratingBar = (RatingBar) getView().findViewById(R.id.rb_review_rating);
        float rating = ratingBar.getRating();

        // A RatingBar reads 0 until a star is picked, so 0 means no rating was given.
        if (rating == 0) {
            getView().findViewById(R.id.tv_rating_error).setVisibility(View.VISIBLE);
            isValid = false;
        } else {
            getView().findViewById(R.id.tv_rating_error).setVisibility(View.GONE);
        }

        EditText etHeading = (EditText) getView().findViewById(R.id.et_review_heading);
        if (etHeading.length() == 0) {
            etHeading.setError(getString(R.string.error_empty_review_title));
            if (isValid) {
                isValid = false;
            }
        } else {
            // Setting null clears an earlier error once the field has been corrected.
            etHeading.setError(null);
        }

        EditText etComment = (EditText) getView().findViewById(R.id.et_review_content);
        if (etComment.length() < REVIEW_MIN_CHARACTERS) {
            etComment.setError(getString(R.string.error_empty_review_comment));
            if (isValid) {
                isValid = false;
            }
        } else {
            etComment.setError(null);
        }

        return isValid;

    }

}
