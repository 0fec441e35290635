/*
 * Holds an error code and message parsed from a server response by Gson, along with named
 * constants for the codes that callers compare against. Two instances count as equal when their
 * codes match, whatever their messages, and the hash comes from the code alone, so errors with the
 * same code collapse together in hash-based collections.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class ResponseError {
	/**
	 * Gson fills this from the "errorCode" key; the empty default from the no-argument constructor
	 * stays when the key is absent.
	 */
	@SerializedName("errorCode")
	private String mCode;

	@SerializedName("errorMessage")
	private String mMessage;

	// Custom Error Codes
	public static final String CUSTOM_ERROR_CODE = "0";

	// Error Codes
	public static final String ERROR_CART_UPDATE = "60007";

	public static final String ERROR_CART_ITEM_ALREADY_EXIST = "60008";
	
	public static final String ERROR_CART_EXCEED_MAX_LIMIT = "60012";
	
    /**
     * Session expiry is signalled by any of three codes here, two numeric and one named;
     * ERROR_SESSION_EXPIRED_MESSAGE is display text rather than a code.
     */
    public static final String ERROR_CODE_SESSION_EXPIRED = "30018";
	
	public static final String ERROR_CODE_SESSION_EXPIRED_SECOND = "30019";

    public static final String ERROR_CODE_SESSION_EXPIRED_CODENAME = "INVALID_USER_ID";
	
	public static final String ERROR_SESSION_EXPIRED_MESSAGE = "Your session has expired. Please login again";

	public static final String ERROR_EMAIL_ID_ALREADY_EXISTS = "EMAIL_ID_ALREADY_EXISTS";

	public static final String ERROR_MOBILE_NUMBER_ALREADY_EXISTS = "MOBILE_NUMBER_ALREADY_EXISTS";
	
	public static final String ERROR_USER_ID_ALREADY_EXISTS = "USER_IDENTITY_ALREADY_EXISTS";

	public static final String ERROR_OUT_OF_STOCK = "60006";

	public static final String ERROR_NOT_DELIVERABLE_SHIPPING = "60010";

	public static final String ERROR_OUT_OF_STOCK_SHIPPING = "60011";
	
	public static final String ERROR_FORTHCOMING_PRODUCTS = "50015";

	public static final String ERROR_CALL_PAGE = "20002";

	public static final String INVALID_USER = "INVALID_USER";

	public static final String EMAIL_ID_NOT_EXISTS = "EMAIL_DOES_NOT_EXISTS";

	public static final String NO_REVIEW_FOUND = "NO_REVIEWS_FOUND";

	public static final String INVALID_SHIPPING_ADDRESS = "INVALID_SHIPPING_ADDRESS";

	public static final String INVALID_USERNAME_OR_PASSWORD = "INVALID_USERNAME_OR_PASSWORD";

	public static final String EMPTY_WISHLIST = "EMPTY_WISHLIST";

	public static final String INVALID_ITEM_QUANTITY ="INVALID_ITEM_QUANTITY";

	/**
	 * Constructor
	 */
	public ResponseError() {
		// Empty strings rather than null give equals and hashCode a non-null code to work with on
		// a default instance.
		this.mCode = "";
		this.mMessage = "";
	}

	public ResponseError(String code, String message) {
		this.mCode = code;
		this.mMessage = message;
	}
	

	/**
	 * @return the error code
	 */
	public String getErrorCode() {
		return this.mCode;
	}

	/**
	 * @return the error message
	 */
	public String getErrorMessage() {
		return mMessage;
	}

	/**
	 * @param mErrorCode the error code to set
	 */
	public void setErrorCode(String mErrorCode) {
		this.mCode = mErrorCode;
	}

	/**
	 * @param mErrorMessage the error message to set
	 */
	public void setErrorMessage(String mErrorMessage) {
		this.mMessage = mErrorMessage;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof ResponseError){
			ResponseError responseError = (ResponseError) o;
			// Matching codes make two errors equal even with different messages, e.g. ("60007",
			// "a") equals ("60007", "b"); a null code on the other side falls through to identity
			// comparison.
			if(responseError.getErrorCode()!=null && responseError.getErrorCode().equals(this.getErrorCode())){
				return true;
			}
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Consistent with equals, which compares codes only.
		return this.getErrorCode().hashCode();
	}
}
