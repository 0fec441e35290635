/*
 * Tells whether tax applies and carries the disclaimer text to show; the flag defaults to false
 * and the text to an empty string when the JSON omits them.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaxDetails implements Serializable {

	@SerializedName("isTaxApplicable")
	private boolean isTaxApplicable;

	@SerializedName("taxDisclaimer")
	private String mTaxDisclaimerText;

	public TaxDetails() {
		mTaxDisclaimerText = "";
	}

	public boolean isTaxApplicable() {
		return isTaxApplicable;
	}

	public String getTaxDisclaimerText() {
		return mTaxDisclaimerText;
	}
}
