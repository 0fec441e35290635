/*
 * Reads a status reply and reports success when either the status or the success field equals
 * success, ignoring case.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class SuccessResponse extends BaseEntity {
	@SerializedName("status")
	private String mStatus;

	@SerializedName("success")
	private String mSuccess;

	public SuccessResponse() {
		super();
		this.mStatus = "";
		this.mSuccess = "";
	}

	/**
	 * Example: status "SUCCESS" with success left empty gives true, since only one of the two
	 * fields has to match.
	 */
	public boolean isResponseSuccess() {
		return mStatus.toLowerCase().equals("success") ||  mSuccess.toLowerCase().equals("success");
	}
}
