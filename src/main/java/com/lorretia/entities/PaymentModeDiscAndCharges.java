/*
 * Holds a payment mode's charge, discount and merchant payback amounts, each paired with a flag
 * telling whether that amount is a percentage, plus the discounted payable price. Gson fills it
 * and it offers only getters.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class PaymentModeDiscAndCharges {

	/**
	 * The amounts are ints, so Gson rejects a JSON value with a fraction such as 12.5 with a parse
	 * error instead of rounding it.
	 */
	@SerializedName("paymentModeCharges")
	private int mPaymentModeCharges;
	
	@SerializedName("isPaymentModeChargePercentage")
	private boolean mIsPaymentModeChargePercentage;
	
	@SerializedName("isMerchantPaybackPercentage")
	private boolean mIsMerchantPaybackPercentage;
	
	@SerializedName("isPaymentModeDiscountPercentage")
	private boolean mIsPaymentModeDiscPercentage;
	
	@SerializedName("paymentModeDiscount")
	private int mPaymentModeDiscount;
	
	@SerializedName("merchantPayback")
	private int mMerchantPayback;
	
	@SerializedName("discountedPayablePrice")
	private int mDiscountedPayableAmount;

	public int getPaymentModeCharges() {
		return mPaymentModeCharges;
	}

	public boolean isIsPaymentModeChargePercentage() {
		return mIsPaymentModeChargePercentage;
	}

	public boolean isIsMerchantPaybackPercentage() {
		return mIsMerchantPaybackPercentage;
	}

	public boolean isIsPaymentModeDiscPercentage() {
		return mIsPaymentModeDiscPercentage;
	}

	public int getPaymentModeDiscount() {
		return mPaymentModeDiscount;
	}

	public int getMerchantPayback() {
		return mMerchantPayback;
	}

	public int getDiscountedPayableAmount() {
		return mDiscountedPayableAmount;
	}
	
	
}
