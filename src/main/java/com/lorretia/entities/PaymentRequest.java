/*
 * Gathers the amounts, payment mode, bank, provider, session token and valid modes of a payment
 * request in public fields, for the caller to set and for Gson to serialize under the given keys.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PaymentRequest {
	
	@SerializedName("cartTotal")
	public int mCartTotal;
	
	@SerializedName("totalItems")
	public int mTotalItems;
	
	@SerializedName("paymentModeId")
	public String mId;
	
	@SerializedName("orderId")
	public String mOrderId;
	
	@SerializedName("paymentModeName")
	public String mName;
	
	@SerializedName("shipCharges")
	public int mShipCharges;
	
	@SerializedName("couponDiscount")
	public int mCouponDiscount;
	
	@SerializedName("savings")
	public String mSavings;
	
	@SerializedName("paymentModeDiscount")
	public int mPaymentModeDiscount;
	
	@SerializedName("orderTotal")
	public int mOrderTotal;
	
	@SerializedName("taxAmount")
	public int mTaxAmount;
	
	@SerializedName("paymentCode")
	public String mCode;
	
	/**
	 * Gson takes "bank.name" as one literal key, not as a nested bank object, and "bank.code"
	 * below works the same way.
	 */
	@SerializedName("bank.name")
	public String mBankName;
	
	@SerializedName("bank.code")
	public String mBankCode;
	
	/**
	 * Not annotated, so Gson uses the field name mEmiCharges as its key.
	 */
	public Map<String, String> mEmiCharges;
	
	@SerializedName("provider")
	public String mProvider;
	
	@SerializedName("sessionToken")
	public String mSessionToken;
	
	@SerializedName("validPaymentModes")
	public Map<String, String> mValidPaymentModes;
}
