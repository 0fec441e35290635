package com.lorretia.checkout.payment;

import android.app.Activity;

import com.lorretia.activity.R;
import com.lorretia.entities.Bank;
import com.lorretia.entities.Order;
import com.lorretia.entities.PaymentOption;
import com.lorretia.entities.PaymentRequest;

import java.util.Collections;

/**
 * This class implements the methods for Netbanking Payment Option,
 * offering the banks as sub-options.
 */
class NetbankingOptionProvider extends PaymentOptionProviderWithSubOptions {

    public NetbankingOptionProvider(Activity innovator, PaymentOption option, Order order) {
        super(innovator, option, order);
        mSubOptionButtonText = mActivity.getString(R.string.select_bank);
    }

    @Override
    protected void getSubOptions() {
        // Sorts the option's bank list in place. The names in mSubOptions and the index used in
        // decorateRequest therefore follow the same order. Bank must be Comparable.
        Collections.sort(mOption.getBanks());
        for(Bank bank :  mOption.getBanks()) {
            mSubOptions.add(bank.getBankName());
        }
    }

    /**
     * mSelectedSubOption indexes the sorted bank list, so getSubOptions must have run first.
     */
    @Override
    public void decorateRequest(PaymentRequest request) {
        // Set the code and name of the selected bank.
        request.mBankCode = mOption.getBanks().get(mSelectedSubOption).getBankCode();
        request.mBankName = mOption.getBanks().get(mSelectedSubOption).getBankName();
    }
}
