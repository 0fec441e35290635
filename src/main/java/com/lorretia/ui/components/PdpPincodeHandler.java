/*
 * Lets the user enter a pincode, asks ProductController for stock information at that pincode, and
 * shows the selected item's delivery message. setup must be called after construction to attach
 * listeners and prefill a saved pincode. A check starts from the button or the keyboard action and
 * goes through onPincodeCheckClick, which stores the pincode in PincodeProvider and requests stock
 * data. mPincodeCheckCallback moves to the UI thread, keeps the returned Product, saves the
 * pincode, and lets updateDeliveryInfo report the selected item to mShippingChargesCallback.
 * isInputMode records which layout updateViewVisibility restores.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductItem;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.ProductController;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;

public class PdpPincodeHandler implements View.OnClickListener {

    /**
     * Holds the four pincode views looked up from the root layout.
     */
    public static class PincodeView {
        EditText inputEt;
        TextView availabilityTv;
        Button checkButton;
        ProgressBar progressBar;
    }

    Activity mActivity;
    PincodeView mView;

    private ProductController mController;
    Product mProductDetail;

    private String mProductId;
    /**
     * This is an index into the product's items, or NO_OPTION_SELECTED, which is read as item 0.
     */
    private int mSelectedOption;
    /**
     * This becomes false once a saved pincode exists or a result is shown.
     */
    private boolean isInputMode = true;
    private PincodeProvider mProvider;
    private InputMethodManager mInputMethodManager;
    /**
     * Receives the chosen ProductItem on success, or a ResponseError when there is no delivery
     * information or the item is not deliverable.
     */
    private ICallback mShippingChargesCallback;
    private TextView.OnEditorActionListener mInputEditorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            boolean done = false;
            // IME_NULL (the Enter key and editors with no IME action), Done and Go trigger a check,
            // once per key press.
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO)
            {
                // The event is null for soft-keyboard actions. With a hardware key, only
                // ACTION_DOWN runs the check.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    onPincodeCheckClick();
                }
                // Returning true consumes the matching actions, so the editor's default handling
                // for them does not run.
                done = true;
            }
            return done;
        }
    };

    private ICallback<Product, ResponseError> mPincodeCheckCallback = new ICallback<Product, ResponseError>() {
        @Override
        public void success(final Product data) {
            // The controller may answer off the main thread, so views are touched inside
            // runOnUiThread. The failure path hides the progress bar in onPincodeCheckFailure.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mView.progressBar.setVisibility(View.GONE);
                    // updateDeliveryInfo reads its items from this response product.
                    mProductDetail = data;
                    onPincodeCheckSuccess();
                }
            });
        }

        @Override
        public void failure(final ResponseError error) {
            mActivity.runOnUiThread(() -> onPincodeCheckFailure(error));
        }
    };

    public PdpPincodeHandler(Activity mActivity, View mRootView, ProductController controller, String productId, int selectedOption, ICallback shippingChargesCallback)
    {
        // PincodeProvider loads any saved pincode as it is created.
        mProvider = new PincodeProvider(mActivity);
        this.mActivity = mActivity;
        mView = getPincodeView(mRootView);
        mInputMethodManager = (InputMethodManager) this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        this.mController = controller;
        this.mProductId = productId;
        this.mSelectedOption = selectedOption;
        this.mShippingChargesCallback = shippingChargesCallback;
    }


    private PincodeView getPincodeView(View rootView) {
        PincodeView pincodeView = new PincodeView();
        pincodeView.inputEt = (EditText) rootView.findViewById(R.id.et_pdp_pin_code);
        pincodeView.checkButton = (Button) rootView.findViewById(R.id.button_pdp_pin_code);
        pincodeView.availabilityTv = (TextView) rootView.findViewById(R.id.tv_pdp_pin_code);
        pincodeView.progressBar = (ProgressBar) rootView.findViewById(R.id.pb_pdp_pincode);
        return pincodeView;
    }

    public void setup() {
        mView.checkButton.setOnClickListener(this);
        mView.availabilityTv.setOnClickListener(this);
        mView.inputEt.setOnEditorActionListener(mInputEditorActionListener);
        setIntialPincodeView();
    }

    private void setIntialPincodeView() {
        // With a saved pincode, the field is prefilled and the flag is set to result mode, but the
        // views change only when updateViewVisibility or updateDeliveryInfo runs.
        if (TextUtils.isEmpty(mProvider.getPincode())) {
            isInputMode = true;
            mView.inputEt.setHint(mActivity.getString(R.string.enter_zip_code_hint));
        } else {
            isInputMode = false;
            mView.inputEt.setText(mProvider.getPincode());
        }
    }

    private void onPincodeCheckClick()
    {
        final String pincode = mView.inputEt.getText().toString().trim();
        // Only the trimmed length is checked: "12345" is rejected, while "123456" and "1234567"
        // both pass.
        if (pincode.length() < PINCODE_VALID_LENGTH) {
            UiHelper.showToastMessage(mActivity, mActivity.getString(R.string.a_6_digit_pincode_is_required));
        }else{
            GtmTracking.getInstance().logEvent("pinCodeSubmit");
            // The pincode goes into memory first, because checkPincodeAvailability reads it from
            // the provider; it is saved to storage only on success.
            mProvider.setPincode(pincode);
            checkPincodeAvailability();
            mInputMethodManager.hideSoftInputFromWindow(mView.inputEt.getWindowToken(), 0);
            // The spinner stays visible until one of the callback paths hides it.
            mView.progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void checkPincodeAvailability() {
        // mPincodeCheckCallback handles both outcomes of this request.
        mController.getStockInfoForPincode(mPincodeCheckCallback, mProductId, mProvider.getPincode());
    }

    final void onPincodeCheckFailure(ResponseError error) {

        // Code "20002" hands off to ErrorActivity instead of a snackbar.
        if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
            mView.progressBar.setVisibility(View.GONE);
            ErrorActivity.startErrorActivity(mActivity,error.getErrorMessage());
        } else {
            String noDeliveryInfoMsg = mActivity.getString(R.string.could_not_get_delivery_status);
            mView.progressBar.setVisibility(View.GONE);
            // The snackbar is anchored to the input field.
            Utils.showSnackBar(mView.inputEt, noDeliveryInfoMsg);
        }
    }

    final void onPincodeCheckSuccess() {
        // Saving happens only after a successful check, so a failed pincode stays in memory for
        // this screen but is not stored.
        mProvider.setPincodePreference();
        updateDeliveryInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.button_pdp_pin_code:
                onPincodeCheckClick();
                break;

            case R.id.tv_pdp_pin_code:
                toggleToPincodeEditMode();
                break;
        }
    }

    /**
     * Used when the selected option changes; it reuses the last response and sends no new request.
     */
    public void updateDeliveryInfo(int selectedOption) {
        mSelectedOption = selectedOption;
        updateDeliveryInfo();
    }

    void updateDeliveryInfo() {
        // Nothing changes unless there is a response product, a non-empty pincode and at least one
        // item.
        if (mProductDetail != null && !TextUtils.isEmpty(mProvider.getPincode()) && mProductDetail.getItems().size() > 0) {

            // NO_OPTION_SELECTED becomes 0; for example, option 2 reads item 2.
            int selectedIndex = mSelectedOption == NO_OPTION_SELECTED ? 0 : mSelectedOption;
            ProductItem productItem = mProductDetail.getItems().get(selectedIndex);
            isInputMode = false;
            showResultMode();

            String message = productItem.getDeliveryMessage();

            if (TextUtils.isEmpty(message)) {
                setNoDeliveryInfoAvailable();
                mShippingChargesCallback.failure(new ResponseError("", "No delivery information available"));
            } else {
                mView.availabilityTv.setText(message);
                // Success is reported when the item is deliverable or its shipping charge is at
                // most 0, so a non-deliverable item with a 0 charge still succeeds.
                if(productItem.isDeliverable() || productItem.getShippingCharges()<=0) {
                    mShippingChargesCallback.success(productItem);
                }else
                {
                    mShippingChargesCallback.failure(new ResponseError("","Item is not deliverable"));
                }
            }
        }
    }

    private void setNoDeliveryInfoAvailable() {
        mView.availabilityTv.setText(R.string.no_delivery_information_available);
        // Making the text unclickable stops a tap from switching back to edit mode.
        mView.availabilityTv.setClickable(false);
    }

    /**
     * Triggered by tapping the result text; it shows the input views but leaves isInputMode
     * unchanged.
     */
    private void toggleToPincodeEditMode() {
        mView.inputEt.requestFocus();
        mInputMethodManager.showSoftInput(mView.inputEt, 0);
        mView.checkButton.setText(mActivity.getString(R.string.check));
        showInputMode();
    }

    public void updateViewVisibility(boolean isVisible){
        if (isVisible) {
            if (isInputMode) {
                showInputMode();
            } else {
                showResultMode();
            }
        } else {
            mView.inputEt.setVisibility(View.GONE);
            mView.checkButton.setVisibility(View.GONE);
            mView.availabilityTv.setVisibility(View.GONE);
        }
    }

    private void showInputMode() {
        mView.inputEt.setVisibility(View.VISIBLE);
        mView.checkButton.setVisibility(View.VISIBLE);
        mView.availabilityTv.setVisibility(View.GONE);
    }

    private void showResultMode() {
        // Result mode also shows the message, which input mode hides.
        mView.inputEt.setVisibility(View.VISIBLE);
        mView.checkButton.setVisibility(View.VISIBLE);
        mView.availabilityTv.setVisibility(View.VISIBLE);
    }

    public String getPincode()
    {
        return mProvider.getPincode();
    }

    /**
     * Exposed so a caller can start its own stock request with the same result handling.
     */
    public ICallback<Product, ResponseError> getPincodeCheckCallback()
    {
        return mPincodeCheckCallback;
    }
    private static final int NO_OPTION_SELECTED = -1;
    private static final int PINCODE_VALID_LENGTH = 6;

}
