/*
 * Holds one sub-order's delivery status as Gson reads it from JSON under the keys named in each
 * @SerializedName. It has only getters, so its values come from deserialization alone. The string
 * fields start empty and the three date fields start at 0, and those defaults stay whenever the
 * matching key is missing.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class OrderStatusDetail {
    @SerializedName("subOrderId")
    private String subOrderId="";
    @SerializedName("orderStatus")
    private String orderStatus="";
    @SerializedName("currentPrediction")
    private String currentPrediction="";
    @SerializedName("expectedDeliveryDate")
    private long expectedDeliveryDate;
    @SerializedName("promisedDeliveryDate")
    private long promisedDeliveryDate;
    @SerializedName("revisedPromisedDateAfterShipment")
    private long revisedPromisedDateAfterShipment;
    @SerializedName("messageToCustomer")
    private String messageToCustomer="";

    public String getSubOrderId() {
        return subOrderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getCurrentPrediction() {
        return currentPrediction;
    }

    public long getExpectedDeliveryDate() {
        return expectedDeliveryDate;
    }

    public long getPromisedDeliveryDate() {
        return promisedDeliveryDate;
    }

    public long getRevisedPromisedDateAfterShipment() {
        return revisedPromisedDateAfterShipment;
    }

    public String getMessageToCustomer() {
        return messageToCustomer;
    }


}
