/*
 * Carries the string under the JSON key "result", which defaults to an empty string when that key
 * is absent.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class GeneralRequestResponse extends BaseEntity {
	
	@SerializedName("result")
	private String mResponseStatus = "";

	public GeneralRequestResponse() {}

	public String getResponseStatus() {
		return mResponseStatus;
	}

}
