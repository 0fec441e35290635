/*
 * Gson fills the list from the "paymentOptions" key; when that key is missing the list stays
 * empty, not null.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PDPPaymentOptions extends BaseEntity {
    @SerializedName("paymentOptions")
    private List<PaymentOption> paymentOptionList = new ArrayList<>();

    public List<PaymentOption> getPaymentOptionList() {
        return paymentOptionList;
    }
}
