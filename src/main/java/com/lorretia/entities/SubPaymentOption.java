/*
 * Describes one payment mode offered to the user, with its image, description, id, name, help text
 * and a PaymentModeDiscAndCharges object. The constructor sets every string to empty and creates a
 * blank discount object, so keys missing from the JSON do not leave a getter returning null.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class SubPaymentOption {

	/**
	 * Fields carry an m prefix while the JSON keys do not; SerializedName maps between the two.
	 */
	@SerializedName("imageUrl")
	private String mImageUrl;

	@SerializedName("paymentModeDesc")
	private String mPaymentModeDesc;

	@SerializedName("paymentModeId")
	private String mPaymentModeId;

	@SerializedName("paymentModeName")
	private String mPaymentModeName;
	
	@SerializedName("helpText")
	private String mHelpText;

	@SerializedName("paymentModeDiscountAndCharges")
	private PaymentModeDiscAndCharges mPaymentModeDiscAndCharges;
	
	public SubPaymentOption() {
		super();
		this.mImageUrl = "";
		this.mPaymentModeDesc = "";
		this.mPaymentModeId = "";
		this.mPaymentModeName = "";
		this.mHelpText = "";
		this.mPaymentModeDiscAndCharges = new PaymentModeDiscAndCharges();
	}

	public String getPaymentModeName() {
		return mPaymentModeName;
	}

	public String getPaymentModeId() {
		return mPaymentModeId;
	}

	public String getPaymentModeDesc() {
		return mPaymentModeDesc;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getHelpText() {
		return mHelpText;
	}

	public PaymentModeDiscAndCharges getPaymentModeDiscAndCharges() {
		return mPaymentModeDiscAndCharges;
	}
}
