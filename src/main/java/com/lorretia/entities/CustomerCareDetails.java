/*
 * Holds two support-number entries parsed from JSON under "liveTv" and "pdp", each defaulting to
 * an empty CustomerSupportNumberItem.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class CustomerCareDetails extends BaseEntity {

    @SerializedName("liveTv")
    private CustomerSupportNumberItem liveTvCallDetails = new CustomerSupportNumberItem();

    @SerializedName("pdp")
    private CustomerSupportNumberItem pdpTvCallDetails = new CustomerSupportNumberItem();

}
