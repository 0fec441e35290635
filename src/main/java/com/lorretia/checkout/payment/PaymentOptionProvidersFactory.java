/*
 * Chooses the provider class for a payment option from its type string, handing each new provider
 * the activity this factory was built with.
 */
package com.lorretia.checkout.payment;

import android.app.Activity;

import com.lorretia.entities.Order;
import com.lorretia.entities.PaymentOption;

public class PaymentOptionProvidersFactory {

    private Activity mActivity;

    public PaymentOptionProvidersFactory(Activity activity){
        mActivity = activity;
    }

    public PaymentOptionProvider getProvider(PaymentOption option, Order order){
        return prepareOptionView(option, order);
    }

    private PaymentOptionProvider prepareOptionView(PaymentOption paymentOption, Order order) {
        String optionType = paymentOption.getType();

        // The type string is converted to an enum constant; NETBANKING, CREDIT_CARDS, PT5 and EMI
        // get their own subclasses, and all other types get the base provider.
        switch (PaymentConstants.PaymentType.fromValue(optionType)) {
        case NETBANKING: {
            return new NetbankingOptionProvider(mActivity, paymentOption, order);
        }
        case CREDIT_CARDS: {
            return new CreditCardOptionProvider(mActivity, paymentOption, order);
        }
        // PT5 options get the wallet provider, whose sub-options carry their own logos and
        // discounts.
        case PT5: {
            return new WalletOptionProvider(mActivity, paymentOption, order);
        }
        case EMI: {
            return new EmiOptionProvider(mActivity, paymentOption, order);
        }
        default: {
            // plain provider for all other option types
            return new PaymentOptionProvider(mActivity, paymentOption, order);
        }
        }
    }

}
