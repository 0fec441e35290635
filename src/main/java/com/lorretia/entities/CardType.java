package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One card type within the credit card payment option. Strings start empty, and the list and the
 * discount block start as empty objects.
 */
public class CardType {

    @SerializedName("paymentModeId")
    private String mPaymentModeId = "";

    @SerializedName("paymentModeDesc")
    private String mPaymentModeDesc = "";

    @SerializedName("provider")
    private String mProvider = "";

    /**
     * Reasons this card type cannot be used; an empty list means it is supported.
     */
    @SerializedName("pTypesNotSupported")
    private List<NotSupported> mNotSupportedList = new ArrayList<>();

    @SerializedName("paymentModeDiscountAndCharges")
    private PaymentModeDiscAndCharges mPaymentModeDiscAndCharges = new PaymentModeDiscAndCharges();

    public String getPaymentModeId() {
        return mPaymentModeId;
    }

    public String getPaymentModeDesc() {
        return mPaymentModeDesc;
    }

    public String getProvider() {
        return mProvider;
    }

    public List<NotSupported> getNotSupportedList() {
        return mNotSupportedList;
    }

    public PaymentModeDiscAndCharges getPaymentModeDiscAndCharges() {
        return mPaymentModeDiscAndCharges;
    }
}
