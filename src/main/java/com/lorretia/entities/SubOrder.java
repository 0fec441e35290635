/*
 * Describes one part of an order as read from JSON, tying together its pricing, shipment, cart
 * item, status objects, coupons, self-service options and payment state. The no-argument
 * constructor fills every field with an empty string, a fresh object or an empty list, so a key
 * missing from the JSON still leaves a non-null value behind each getter.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;
import com.lorretia.cart.CartItem;

import java.util.ArrayList;
import java.util.List;

public class SubOrder {
	@SerializedName("orderId")
	private String orderId;

	@SerializedName("pricing")
	private Pricing pricing;

	@SerializedName("shipment")
	private Shipment shipment;

	@SerializedName("subOrderId")
	private String subOrderId;

	@SerializedName("cartItem")
	private CartItem cartItem;

	@SerializedName("statusId")
	private String statusId;

	@SerializedName("orderStatus")
	private OrderStatus orderStatus;

	/**
	 * The JSON key differs from the field name: the delivery-detail object arrives under this key
	 * and is read through getOrderStatusDetail.
	 */
	@SerializedName("mobileSubOrderDeliveryDetails")
	private OrderStatusDetail orderStatusDetail;
	
	@SerializedName("couponInfoList")
	private List<GiftCoupon> mCoupons;
	
	@SerializedName("selfServiceOptions")
	private List<SelfServiceSubOrderOptions> mSelfServiceOptionsList;
	
	@SerializedName("paymentState")
	private String paymentState;
	
	public SubOrder() {
		super();
		this.orderId = "";
		this.pricing = new Pricing();
		this.shipment = new Shipment();
		this.subOrderId = "";
		this.cartItem = new CartItem();
		this.statusId = "";
		this.orderStatus = new OrderStatus();
		this.orderStatusDetail = new OrderStatusDetail();
		this.mCoupons = new ArrayList<>();
		this.mSelfServiceOptionsList = new ArrayList<>();
		this.paymentState = "";
	}

	public String getOrderId() {
		return orderId;
	}

	public Pricing getPricing() {
		return pricing;
	}

	public Shipment getShipment() {
		return shipment;
	}

	public String getSubOrderId() {
		return subOrderId;
	}

	public CartItem getCartItem() {
		return cartItem;
	}

	public String getStatusId() {
		return statusId;
	}

	public OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public OrderStatusDetail getOrderStatusDetail() {
		return orderStatusDetail;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this sub-order.
	 */
	public List<GiftCoupon> getCoupons() {
		return mCoupons;
	}

	public List<SelfServiceSubOrderOptions> getSelfServiceSubOrderOptions() {
		return mSelfServiceOptionsList;
	}

	public String getPaymentState() {
		return paymentState;
	}
}
