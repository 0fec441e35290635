/*
 * Represents one order as read from JSON: identifiers, dates, payment mode and code, billing and
 * shipping addresses, pricing, status, sub-orders, payment options, discount messages and shipping
 * charges. Almost every reference field has a default, so its getter returns an empty value when
 * the key is absent; only mPaymentCode and mOnlineDiscountMessage stay null. Apart from
 * setSubOrdersList, nothing here changes a field after parsing. The getters hand back the stored
 * lists and nested objects themselves, so changes made through them alter this order.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Order extends BaseEntity {

    @SerializedName("orderId")
    private String orderId = "";

    /**
     * Kept apart from orderId. Both default to empty strings, and neither is derived from the
     * other here.
     */
    @SerializedName("tempOrderId")
    private String tempOrderId = "";

    /**
     * Has no default, so getPaymentCode returns null, not an empty string, when "paymentCode" is
     * absent.
     */
    @SerializedName("paymentCode")
    private String mPaymentCode;

    @SerializedName("userId")
    private String userId = "";

    @SerializedName("orderDate")
    private String orderDate = "";

    @SerializedName("paymentMode")
    private String paymentMode = "";

    /**
     * Starts as a new Address, so the getter is not null when the key is missing. The same holds
     * for the shipping address, pricing and order status below.
     */
    @SerializedName("billingAddress")
    private Address billingAddress = new Address();

    /**
     * Whole-number amount, 0 when absent; the other int amounts below follow the same rule.
     */
    @SerializedName("orderDiscountAmount")
    private int orderDiscountAmount;

    @SerializedName("subOrders")
    private List<SubOrder> subOrdersList = new ArrayList<SubOrder>();

    @SerializedName("orderShippingAddress")
    private Address mShippingAddress = new Address();

    @SerializedName("pricing")
    private Pricing pricing = new Pricing();

    @SerializedName("statusId")
    private String statusId = "";

    @SerializedName("orderStatus")
    private OrderStatus orderStatus = new OrderStatus();

    @SerializedName("lastUpdatedDate")
    private String lastUpdatedDate = "";

    @SerializedName("statusUpdatedDate")
    private String statusUpdatedDate = "";

    @SerializedName("orderPaymentOptions")
    private List<PaymentOption> orderPaymentOptionsList = new ArrayList<PaymentOption>();

    @SerializedName("totalShipmentCharges")
    private int mTotalShippingCharges;

    @SerializedName("shipmentChargeNote")
    private String shipmentChargeNote = "";

    /**
     * Holds the discount messages under the JSON key "paymentOptionsMessageList", and is empty by
     * default.
     */
    @SerializedName("paymentOptionsMessageList")
    private List<PaymentDiscountData> mDiscountMsgList = new ArrayList<PaymentDiscountData>();

    /**
     * Like mPaymentCode, this has no default and stays null when its key is absent.
     */
    @SerializedName("onlineDiscountMessage")
    private String mOnlineDiscountMessage;

    @SerializedName("cartId")
    private String mCartId = "";

    /**
     * Primitive, so false when the key is absent. The COD and non-COD info strings and the
     * discounted amount below are separate fields, and nothing here ties them to this flag.
     */
    @SerializedName("shippingDiscountApplicable")
    private boolean shippingDiscountApplicable;

    @SerializedName("prepaidShippingDiscountInfoNonCOD")
    private String prepaidShippingDiscountInfoNonCOD = "";

    @SerializedName("prepaidShippingDiscountInfoCOD")
    private String prepaidShippingDiscountInfoCOD = "";

    @SerializedName("prepaidShippingDiscountedAmount")
    private int prepaidShippingDiscountedAmount;

    @SerializedName("checkoutToastMsg")
    private String checkoutToastMsg = "";

    public Order() {

    }

    public String getTempOrderId() {
        return tempOrderId;
    }

    public String getPaymentCode() {
        return mPaymentCode;
    }

    /**
     * @return the orderId
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @return the orderDate
     */
    public String getOrderDate() {
        return orderDate;
    }

    /**
     * @return the paymentMode
     */
    public String getPaymentMode() {
        return paymentMode;
    }

    /**
     * @return the billingAddress
     */
    public Address getBillingAddress() {
        return billingAddress;
    }

    /**
     * @return the orderDiscountAmount
     */
    public int getOrderDiscountAmount() {
        return orderDiscountAmount;
    }

    /**
     * @return the subOrdersList
     */
    public List<SubOrder> getSubOrdersList() {
        return subOrdersList;
    }

    /**
     * @return the shipping address
     */
    public Address getShippingAddress() {
        return mShippingAddress;
    }

    /**
     * @return the pricing
     */
    public Pricing getPricing() {
        return pricing;
    }

    /**
     * @return the statusId
     */
    public String getStatusId() {
        return statusId;
    }

    /**
     * @return the orderStatus
     */
    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    /**
     * @return the lastUpdatedDate
     */
    public String getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    /**
     * @return the statusUpdatedDate
     */
    public String getStatusUpdatedDate() {
        return statusUpdatedDate;
    }

    /**
     * @return the orderPaymentOptionsList
     */
    public List<PaymentOption> getOrderPaymentOptionsList() {
        return orderPaymentOptionsList;
    }

    public int getTotalShipmentCharges() {
        return mTotalShippingCharges;
    }

    /**
     * @return the shipmentChargeNote
     */
    public String getShipmentChargeNote() {
        return shipmentChargeNote;
    }

    /**
     * @param subOrdersList the subOrdersList to set
     */
    public void setSubOrdersList(List<SubOrder> subOrdersList) {
        // Replaces the list reference rather than copying it. A null argument makes
        // getSubOrdersList return null, and later changes to the passed list show through this
        // order.
        this.subOrdersList = subOrdersList;
    }

    public List<PaymentDiscountData> getDiscountMessageList() {
        return mDiscountMsgList;
    }

    public String getOnlineDiscountMessage() {
        return mOnlineDiscountMessage;
    }

    public String getCartId() {
        return mCartId;
    }

    /**
     * @return the shippingDiscountApplicable
     */
    public boolean isShippingDiscountApplicable() {
        return shippingDiscountApplicable;
    }

    /**
     * @return the prepaidShippingDiscountInfoNonCOD
     */
    public String getPrepaidShippingDiscountInfoNonCOD() {
        return prepaidShippingDiscountInfoNonCOD;
    }

    /**
     * @return the prepaidShippingDiscountInfoCOD
     */
    public String getPrepaidShippingDiscountInfoCOD() {
        return prepaidShippingDiscountInfoCOD;
    }

    /**
     * @return the prepaidShippingDiscountedAmount
     */
    public int getPrepaidShippingDiscountedAmount() {
        return prepaidShippingDiscountedAmount;
    }

    /**
     * @return the checkoutToastMsg
     */
    public String getCheckoutToastMsg() {
        return checkoutToastMsg;
    }

}
