/*
 * Provider for wallet-type options, where each entry in the option's SubPaymentOption list is one
 * choice in the dialog. getSubOptions adds names in list order, so a dialog position indexes both
 * mSubOptions and getSubPaymentOptions. A choice shows that entry's logo and help text, uses that
 * entry's discount data, and decorateRequest copies its name, id and discount into the request.
 * With no choice (index -1), the discount comes from the option level and decorateRequest leaves
 * the request unchanged.
 */
package com.lorretia.checkout.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lorretia.activity.R;
import com.lorretia.entities.Order;
import com.lorretia.entities.PaymentModeDiscAndCharges;
import com.lorretia.entities.PaymentOption;
import com.lorretia.entities.PaymentRequest;
import com.lorretia.entities.SubPaymentOption;
import com.lorretia.images.VolleyLib;

public class WalletOptionProvider extends PaymentOptionProviderWithSubOptions {

    public WalletOptionProvider(Activity activity, PaymentOption option, Order order) {
        super(activity, option, order);
        // Set in the constructor because setupSubOptions reads it during createView.
        mSubOptionButtonText = mActivity.getString(R.string.select_option);
    }

    @Override
    public void displaySelectedSubOption() {
        // The index matches this list because getSubOptions built mSubOptions from it in the same
        // order.
        String imageUrl = mOption.getSubPaymentOptions().get(mSelectedSubOption).getImageUrl();

        if(TextUtils.isEmpty(imageUrl)){
            mLogoIv.setVisibility(View.GONE);
        } else {
            mLogoIv.setVisibility(View.VISIBLE);
            VolleyLib.setImageViewUrl(mLogoIv, imageUrl, true);
        }
        if(TextUtils.isEmpty(mOption.getSubPaymentOptions().get(mSelectedSubOption).getHelpText())){
            mHelpTv.setVisibility(View.GONE);
        } else {
            mHelpTv.setVisibility(View.VISIBLE);
            mHelpTv.setText(mOption.getSubPaymentOptions().get(mSelectedSubOption).getHelpText());
        }

        // The base method runs last and replaces the placeholder with the chosen name in grey.
        super.displaySelectedSubOption();

    }

    @Override
    protected void getSubOptions() {
        for(SubPaymentOption subOption : mOption.getSubPaymentOptions()){
            mSubOptions.add(subOption.getPaymentModeName());
        }
    }

    @Override
    protected void processDiscount() {

        int discAmount = 0, discPayableAmount = 0;
        // -1 means nothing is chosen yet, so the option-level amounts are used.
        if (mSelectedSubOption > -1) {
            PaymentModeDiscAndCharges paymentModeDiscAndCharges = mOption.getSubPaymentOptions().get(mSelectedSubOption).getPaymentModeDiscAndCharges();
            // An entry with no discount data leaves both amounts at 0, which hides the label and
            // sends (0, 0) to the listener.
            if (paymentModeDiscAndCharges != null) {
                discAmount = paymentModeDiscAndCharges.getPaymentModeDiscount();
                discPayableAmount = paymentModeDiscAndCharges.getDiscountedPayableAmount();
            }

        } else {
            discAmount = mOption.getDiscountAndCharges().getPaymentModeDiscount();
            discPayableAmount = mOption.getDiscountAndCharges().getDiscountedPayableAmount();
        }

        showDiscount(discAmount, discPayableAmount);
    }

    @Override
    public void decorateRequest(PaymentRequest request) {
        // The base version is not called, so with no choice the request's discount is left as it
        // was.
        if(mSelectedSubOption > -1){
            // The wallet's name goes into the bank name field and its id into mId.
            request.mBankName = mOption.getSubPaymentOptions().get(mSelectedSubOption).getPaymentModeName();
            request.mId = mOption.getSubPaymentOptions().get(mSelectedSubOption).getPaymentModeId();

            PaymentModeDiscAndCharges paymentModeDiscAndCharges = mOption.getSubPaymentOptions().get(mSelectedSubOption).getPaymentModeDiscAndCharges();
            // When the entry has no discount data, the request keeps whatever discount it already
            // had.
            if (paymentModeDiscAndCharges != null) {
                request.mPaymentModeDiscount = paymentModeDiscAndCharges.getPaymentModeDiscount();
            }
        }

    }
}
