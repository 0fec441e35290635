/*
 * Holds a page of orders read from JSON: the orders, a total count kept as a string, and cancel
 * reasons as a list of string maps.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyOrders extends BaseEntity {

	@SerializedName("orders")
	private List<Order> mOrders = new ArrayList<Order>();

	@SerializedName("totalNumOfOrders")
	private String mTotalNumOfOrders = "";

	/**
	 * Each reason is a map of whatever string keys its JSON object carries. The list is empty when
	 * the key is absent.
	 */
	@SerializedName("cancelReasons")
	private List<HashMap<String, String>> mCancelReasons = new ArrayList<HashMap<String, String>>();

	public MyOrders() {

	}

	/**
	 * @return the totalNumOfOrders
	 */
	public String getTotalNumOfOrders() {
		return mTotalNumOfOrders;
	}

	public List<Order> getOrderItemList() {
		return mOrders;
	}

	public List<HashMap<String, String>> getCancelReasonList() {
		return mCancelReasons;
	}

}
