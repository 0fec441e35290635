package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents complete json object defined for each EMI details.
 */

public class EmiDetails {
    /**
     * No default, so getPaymentModeDiscAndCharges returns null when the JSON lacks this key.
     */
    @SerializedName("paymentModeDiscountAndCharges")
    private PaymentModeDiscAndCharges mPaymentModeDiscAndCharges;

    @SerializedName("emiPeriod")
    private String mPeriod;

    @SerializedName("paymentModeId")
    private String mPaymentModeId;

    /**
     * The JSON key is literally "mExtraCharges". A response that uses another name leaves the
     * empty default.
     */
    @SerializedName("mExtraCharges")
    private ExtraCharges mExtraCharges;

    @SerializedName("paymentModeDesc")
    private String mPaymentModeDesc;

    /**
     * String fields default to "" and extra charges to an empty object.
     */
    public EmiDetails() {
        mPeriod = "";
        mPaymentModeId = "";
        mExtraCharges = new ExtraCharges();
        mPaymentModeDesc = "";
    }

    /**
     * @return period for which the EMI feature is provided for this product.
     */
    public String getPeriod() {
        return this.mPeriod;
    }

    /**
     * @return {@link String} of the payment-mode Id.
     */
    public String getPaymentModeId() {
        return this.mPaymentModeId;
    }

    /**
     * @return ExtraCharges as {@link ExtraCharges} received from service.
     */
    public ExtraCharges getExtraCharges() {
        return this.mExtraCharges;
    }

    /**
     * @return {@link String} description of the payment mode.
     */
    public String getPaymentModeDesc() {
        return this.mPaymentModeDesc;
    }

    public PaymentModeDiscAndCharges getPaymentModeDiscAndCharges() {
        return mPaymentModeDiscAndCharges;
    }
}
