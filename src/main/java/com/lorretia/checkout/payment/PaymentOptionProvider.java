/*
 * Builds one row of a payment option list and keeps its expanded or collapsed look in step with
 * the caller's choice. createView inflates the row, nests an expansion panel inside the row's
 * right-hand container, fills the title, icon and help text, and sends row clicks to the
 * registered UserActionListener. The caller then calls expand or collapse, and both pass through
 * setExpandedViewState so that visibility, background, title weight and radio check change
 * together. Row clicks, showDiscount and onSubOptionSelected call the listener without a null
 * check, so registerUserActionListener must come first. createView must run before expand,
 * collapse or showDiscount because they use the views it looks up.
 */
package com.lorretia.checkout.payment;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.entities.Order;
import com.lorretia.entities.PaymentOption;
import com.lorretia.entities.PaymentRequest;
import com.lorretia.images.VolleyLib;

/**
 * Provides Payment Option Views<br>
 * The second LinearLayout which actually contains the Expandable Views for each option is accessed by the ID ll_payment_option_right_container in the returned View
 */
public class PaymentOptionProvider {

    PaymentOption mOption;
    TextView mHelpTv;
    NetworkImageView mLogoIv;
    Button mSubOptionButton;
    String mSubOptionButtonText;
    /**
     * Index of the chosen sub-option, or -1 when none is chosen; subclasses index their sub-option
     * lists with it and resetSelection puts it back to -1.
     */
    int mSelectedSubOption = -1;
    Activity mActivity;
    private View mView;
    // the second LL wherein the expanded view will be added
    private LinearLayout mExpandableLayout;
    // the View that expands on clicking
    private View mExpandedView;
    private RadioButton mRadioButton;
    /**
     * Starts false, so a new row is drawn collapsed until expand is called.
     */
    private boolean mExpanded;
    private TextView mTitleTv;
    private Order mOrder;
    private UserActionListener mUserActionListener;
    private TextView mPaymentDiscTv;
    private TextView mShippingDiscountLabelView;
    private TextView mHelpTextTv;

    public PaymentOptionProvider(Activity activity, PaymentOption option, Order order) {
        super();
        mActivity = activity;
        mOption = option;
        mOrder = order;
    }


    public View getView() {
        return mView;
    }

    public PaymentOption getOption() {
        return mOption;
    }

    /**
     * creates the XML Views for the Options
     */
    public void createView() {
        // The row has no parent here; the caller adds the View returned by getView to its own
        // list.
        mView = View.inflate(mActivity, R.layout.payment_option_view, null);
        mExpandableLayout = (LinearLayout) mView.findViewById(R.id.ll_payment_option_right_container);

        // Inflated against the container so its layout params resolve, but not attached yet; it is
        // added only after its text and images are filled in.
        mExpandedView = mActivity.getLayoutInflater().inflate(R.layout.payment_option_expansion, mExpandableLayout, false);
        // The title lives in the row's container, not in the expansion panel.
        mTitleTv = (TextView) mExpandableLayout.findViewById(R.id.tv_payment_option_title);

        mRadioButton = (RadioButton) mView.findViewById(R.id.rb_payment_option);
        mSubOptionButton = (Button) mExpandedView.findViewById(R.id.button_payment_option_select);
        mLogoIv = (NetworkImageView) mExpandedView.findViewById(R.id.iv_payment_option_expansion_logo);
        mHelpTv = (TextView) mExpandedView.findViewById(R.id.tv_payment_sub_option_help_text);
        mPaymentDiscTv = (TextView) mExpandedView.findViewById(R.id.tv_payment_option_discount_text);

        mTitleTv.setText(mOption.getName());
        mShippingDiscountLabelView = (TextView) mExpandedView.findViewById(R.id.shipping_discount_msg);


        displayLogo();
        displayHelpText();

        mExpandableLayout.addView(mExpandedView);

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports only the option; the caller decides which row to expand.
                mUserActionListener.onOptionSelected(mOption);
            }
        });

        // Applies the collapsed state on a fresh provider, which hides the expansion panel and the
        // shipping discount label.
        setExpandedViewState();

        // Sub-option controls start hidden; the sub-option subclass shows the button again after
        // this method returns.
        mSubOptionButton.setVisibility(View.GONE);
        mLogoIv.setVisibility(View.GONE);
        mHelpTv.setVisibility(View.GONE);
        mPaymentDiscTv.setVisibility(View.GONE);
    }

    /**
     * changes the expanded or collapsed view way
     */
    private void setExpandedViewState() {
        if (mExpanded) {

            mExpandedView.setVisibility(View.VISIBLE);
            mView.setBackgroundColor(mActivity.getResources().getColor(R.color.action_bar_background_color));
            mTitleTv.setTypeface(mTitleTv.getTypeface(), Typeface.BOLD);

            mRadioButton.setChecked(true);

            mView.setTag(4);
            // When no shipping discount applies, the label keeps its previous visibility, which is
            // GONE after any collapse.
            if(mOrder.isShippingDiscountApplicable()) {
                mShippingDiscountLabelView.setVisibility(View.VISIBLE);
                // The option code is compared to COD without regard to case; for example "cod"
                // gets the COD text.
                if (mOption.getCode().equalsIgnoreCase("COD")) {
                    mShippingDiscountLabelView.setText(mOrder.getPrepaidShippingDiscountInfoCOD());
                } else {
                    mShippingDiscountLabelView.setText(mOrder.getPrepaidShippingDiscountInfoNonCOD());
                }
            }
        } else {
            mExpandedView.setVisibility(View.GONE);
            mShippingDiscountLabelView.setVisibility(View.GONE);
            mView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
            // Resets to the default typeface instead of the current one, which undoes the bold set
            // when expanded.
            mTitleTv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

            mRadioButton.setChecked(false);

        }
    }

    /**
     * loads an image via VolleyLib from the url returned from the Option
     */
    private void displayLogo() {
        // This icon sits in the always-visible row, unlike mLogoIv, which sits in the expansion
        // panel.
        final NetworkImageView networkImageView = (NetworkImageView) mView.findViewById(R.id.iv_payment_option_icon);

        VolleyLib.setImageViewUrl(networkImageView, mOption.getImageUrl(), true);
    }

    private void displayHelpText(){
        mHelpTextTv = (TextView) mExpandedView.findViewById(R.id.tv_payment_option_help_text);
        // TextUtils.isEmpty treats both null and "" as empty, so the help view is hidden in either
        // case.
        if(!TextUtils.isEmpty(mOption.getHelpText())){
            mHelpTextTv.setVisibility(View.VISIBLE);
            mHelpTextTv.setText(mOption.getHelpText());
        } else {
            mHelpTextTv.setVisibility(View.GONE);
        }
    }

    public void registerUserActionListener(UserActionListener userActionListener){
        this.mUserActionListener = userActionListener;
    }

    public void collapse(){
        // make expanded false and call setExpandedViewState
        mExpanded = false;
        setExpandedViewState();
    }

    public void expand(){
        mExpanded = true;
        setExpandedViewState();
    }

    public void resetSelection() {
        mSelectedSubOption = -1;
    }

    /**
     * Uses only option-level amounts; the wallet provider overrides this to use the chosen
     * sub-option's amounts instead.
     */
    void processDiscount() {
        showDiscount(mOption.getDiscountAndCharges().getPaymentModeDiscount(), mOption.getDiscountAndCharges()
                .getDiscountedPayableAmount());
    }

    /**
     * Overwrites the request's discount with the option-level value.
     */
    public void decorateRequest(PaymentRequest request) {
        request.mPaymentModeDiscount = mOption.getDiscountAndCharges().getPaymentModeDiscount();
    }

    void showDiscount(int discAmount, int discPayableAmount){
        // Only a positive amount shows the label; zero or a negative amount hides it. For example,
        // (50, 950) shows the label formatted with 50, and the listener still receives (50, 950).
        if (discAmount > 0) {
            mPaymentDiscTv.setVisibility(View.VISIBLE);
            String formatText = mActivity.getResources().getString(R.string.sub_option_start_text, discAmount);
            mPaymentDiscTv.setText(formatText);
        } else {
            mPaymentDiscTv.setVisibility(View.GONE);
        }

        // The listener is told about every amount, including zero, so the caller can refresh the
        // payable total either way.
        mUserActionListener.onDiscountApplied(discAmount, discPayableAmount);
    }

    /**
     * The sub-option subclass overrides this to update the row first and then call it.
     */
    void onSubOptionSelected(int selectedSubOption){
        mUserActionListener.onSubOptionSelected(selectedSubOption);
    }

    /**
     * callback passed to the payment option provider
     */
    public interface UserActionListener {
        /**
         * Called when the whole row is tapped.
         */
        public void onOptionSelected(PaymentOption paymentOption);
        /**
         * Receives the discount and the payable amount after it; both are 0 when the wallet
         * sub-option has no discount data.
         */
        public void onDiscountApplied(int discAmount, int discPayableAmount);
        public void onSubOptionSelected(int pos);
    }
}
