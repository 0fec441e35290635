/*
 * Delivery details for one shipment as read by Gson: delivery type, sending address, charge,
 * description, expected delivery date and the courier fields. The constructor sets every string to
 * empty, so those getters return non-null when a key is missing, while the charge stays 0.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class Shipment {

    @SerializedName("deliveryType")
    private String deliveryType;

    @SerializedName("sendAddress")
    private String sendAddress;

    /**
     * Held as a whole number exactly as sent under "shipmentCharge", with no unit conversion here.
     */
    @SerializedName("shipmentCharge")
    private int mShippingCharge;

    @SerializedName("shipmentDescription")
    private String shipmentDescription;

    /**
     * Kept as the raw string from the response; nothing here parses it into a date.
     */
    @SerializedName("expectedDeliveryDate")
    private String expectedDeliveryDate;

    @SerializedName("courier")
    private String courier;

    @SerializedName("courierName")
    private String courierName;

    /**
     * Read from "awbNumber" and returned unchanged by getAwbNumber.
     */
    @SerializedName("awbNumber")
    private String awbNumber;

    public Shipment() {
        this.deliveryType = "";
        this.sendAddress = "";
        this.shipmentDescription = "";
        this.expectedDeliveryDate = "";
        this.courier = "";
        this.courierName = "";
        this.awbNumber = "";
    }


    public String getDeliveryType() {
        return deliveryType;
    }

    public String getSendAddress() {
        return sendAddress;
    }

    public int getShippingCharge() {
        return mShippingCharge;
    }

    public String getShipmentDescription() {
        return shipmentDescription;
    }

    public String getExpectedDeliveryDate() {
        return expectedDeliveryDate;
    }

    public String getCourier() {
        return courier;
    }

    public String getCourierName() {
        return courierName;
    }

    public String getAwbNumber() {
        return awbNumber;
    }
}
