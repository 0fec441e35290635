/*
 * Carries a discount message, its condition text and a map from placeholder keys to image lists,
 * all set by Gson.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class PaymentDiscountData {

	@SerializedName("message")
	private String mDiscountMessage = "";
	
	/**
	 * This field has no default, so getImageUrlMap returns null when the key is absent.
	 */
	@SerializedName("imgPlaceholders")
	private HashMap<String, List<ImageProperty>> mImageMap;
	
	@SerializedName("subjectCondition")
	private String mSubjectCondition = "";

	public HashMap<String, List<ImageProperty>> getImageUrlMap() {
		return mImageMap;
	}

	public String getDiscountMessage() {
		return mDiscountMessage;
	}
	
	public String getSubjectCondition() {
		return mSubjectCondition;
	}
}
