/*
 * Offers a credit-card payment option whose sub-options are the option's card types, listed by
 * description. The index of the chosen sub-option is used directly as an index into
 * getCardTypes(). That index picks the discount shown, and the provider and payment-mode id
 * written into the request.
 */
package com.lorretia.checkout.payment;

import android.app.Activity;

import com.lorretia.activity.R;
import com.lorretia.entities.CardType;
import com.lorretia.entities.Order;
import com.lorretia.entities.PaymentModeDiscAndCharges;
import com.lorretia.entities.PaymentOption;
import com.lorretia.entities.PaymentRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CreditCardOptionProvider extends PaymentOptionProviderWithSubOptions {

	public CreditCardOptionProvider(Activity activity, PaymentOption option,
			Order order) {
		super(activity, option, order);

		mSubOptionButtonText = mActivity.getString(R.string.select_cc);
	}

	@Override
	protected void getSubOptions() {
		// Adding in card-type order keeps each sub-option index equal to its card-type index.
		for (CardType card : mOption.getCardTypes()) {
			mSubOptions.add(card.getPaymentModeDesc());
		}
	}

	/**
	 * Maps provider to payment-mode id for every card type whose not-supported list is empty; if
	 * two such types share a provider, the later one wins.
	 */
	Map<String, String> getValidPaymenyOption(List<CardType> cardTypes) {
		Map<String, String> providerMap = new HashMap<String, String>();
		for (int index = 0; index < cardTypes.size(); index++) {
			if (cardTypes.get(index).getNotSupportedList().size() == 0) {
				providerMap.put(cardTypes.get(index).getProvider(),
						cardTypes.get(index).getPaymentModeId());
			}
		}
		return providerMap;
	}

	protected void processDiscount() {
		int discount = 0;
		int discountedAmount = 0;

		// With no card chosen (index -1) the option-level discount applies; a chosen card with no
		// discount data shows 0 and 0.
		if (mSelectedSubOption > -1) {
			PaymentModeDiscAndCharges discCharges = mOption.getCardTypes()
					.get(mSelectedSubOption).getPaymentModeDiscAndCharges();
			if (discCharges != null) {
				discount = discCharges.getPaymentModeDiscount();
				discountedAmount = discCharges.getDiscountedPayableAmount();
			}
		} else {
			discount = mOption.getDiscountAndCharges()
					.getPaymentModeDiscount();
			discountedAmount = mOption.getDiscountAndCharges()
					.getDiscountedPayableAmount();
		}

		showDiscount(discount, discountedAmount);
	}

	@Override
	public void decorateRequest(PaymentRequest request) {
		// Expects a card to be selected, since every lookup here indexes by mSelectedSubOption.
		request.mProvider = mOption.getCardTypes().get(mSelectedSubOption)
				.getProvider();
		request.mValidPaymentModes = getValidPaymenyOption(mOption
				.getCardTypes());
		request.mId = mOption.getCardTypes().get(mSelectedSubOption)
				.getPaymentModeId();
		request.mPaymentModeDiscount = mOption.getCardTypes()
				.get(mSelectedSubOption).getPaymentModeDiscAndCharges()
				.getPaymentModeDiscount();
	}
}
