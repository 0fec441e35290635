/*
 * Adds a sub-option button to a payment row that opens a list dialog of names supplied by the
 * subclass. createView runs the base build, then setupSubOptions shows the button with placeholder
 * text in red, has getSubOptions fill mSubOptions, and opens PaymentSubOptionDialog on click. A
 * choice in the dialog comes back through mSubOptionListener to onSubOptionSelected. That method
 * stores the index, updates the button, recomputes the discount and only then tells the
 * UserActionListener.
 */
package com.lorretia.checkout.payment;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorretia.activity.R;
import com.lorretia.entities.Order;
import com.lorretia.entities.PaymentOption;

import java.util.ArrayList;
import java.util.List;

public abstract class PaymentOptionProviderWithSubOptions extends PaymentOptionProvider {

    List<String> mSubOptions = new ArrayList<String>();
    /**
     * Passes the dialog's callback on to this provider's override; the outer this is needed
     * because the inner class has no such method.
     */
    private PaymentSubOptionDialog.OnSubOptionSelectListener mSubOptionListener = new PaymentSubOptionDialog.OnSubOptionSelectListener() {
        @Override
        public void onSubOptionSelected(int position) {
            PaymentOptionProviderWithSubOptions.this.onSubOptionSelected(position);
        }
    };
    private PaymentSubOptionDialog mDialog;

    PaymentOptionProviderWithSubOptions(Activity activity, PaymentOption option, Order order) {
        super(activity, option, order);
    }

    @Override
    public void createView() {
        super.createView();
        setupSubOptions();
    }

    void setupSubOptions(){
        // Shows the button again, after the base createView hid it.
        mSubOptionButton.setVisibility(View.VISIBLE);

        // mSubOptionButtonText must be set by the subclass constructor, since the base never
        // assigns it.
        mSubOptionButton.setText(mSubOptionButtonText);
        mSubOptionButton.setTextColor(mActivity.getResources().getColor(R.color.material_red_text_color));

        getSubOptions();

        mSubOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSubOptions();

            }
        });

    }

    abstract protected void getSubOptions() ;

    private void showSubOptions() {
        // The dialog is built on the first click and reused on later clicks, so it keeps its last
        // highlighted position.
        if (mDialog == null) {
            mDialog = PaymentSubOptionDialog.newInstance(mSubOptions, mSubOptionListener, mOption.getType());
        }

        // The activity must be a FragmentActivity, or this cast throws.
        mDialog.show(((FragmentActivity) mActivity).getSupportFragmentManager(), "SubOptionsDialog");
    }


    /**
     * implements callback onSubOptionSelected from PaymentSubOptionDialog to determine:
     * The selected SubPaymentOption from mOption#mSubPaymentOptionList
     */
    @Override
    public void onSubOptionSelected(int position) {
        // Stored first because displaySelectedSubOption and processDiscount both index with it.
        mSelectedSubOption = position;
        displaySelectedSubOption();
        processDiscount();

        // The listener is told only after the button and discount already show the new choice.
        super.onSubOptionSelected(position);
    }


    /**
     * changes the button text to selected sub option and changes the button color
     */
    void displaySelectedSubOption(){
        // The position must fall inside mSubOptions; dialog positions come from the same list, so
        // they do.
        mSubOptionButton.setText(mSubOptions.get(mSelectedSubOption));
        mSubOptionButton.setTextColor(mActivity.getResources().getColor(R.color.hs18_dark_grey));
    }


    /**
     * hides the logo and help text, resets the button text and changes the button color
     */
    @Override
    public void resetSelection() {
        // Clears the index to -1 and then restores the unselected look: placeholder text in red,
        // with no logo or help.
        super.resetSelection();

        mLogoIv.setVisibility(View.GONE);
        mHelpTv.setVisibility(View.GONE);

        mSubOptionButton.setVisibility(View.VISIBLE);
        mSubOptionButton.setText(mSubOptionButtonText);
        mSubOptionButton.setTextColor(mActivity.getResources().getColor(R.color.material_red_text_color));
    }

}
