/*
 * Carries the status of one sub-order from JSON: its id, current state, original and revised
 * delivery promise strings, and a list of status entries. Unlike most entities here it sets no
 * defaults, so every field is null until the JSON or a setter fills it.
 */
package com.lorretia.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubOrderStatus extends BaseEntity {

	/**
	 * Expose only takes effect when Gson is built to exclude fields without the annotation; a
	 * plain Gson instance reads these fields anyway.
	 */
	@SerializedName("subOrderId")
	@Expose
	private String subOrderId;
	@SerializedName("currentState")
	@Expose
	private String currentState;
	@SerializedName("orignalDeliveryPromise")
	@Expose
	private String orignalDeliveryPromise;
	@SerializedName("revisedPromiseDate")
	@Expose
	private String revisedPromiseDate;
	@SerializedName("listData")
	@Expose
	private List<OrderStatusList> listData = null;

	public String getSubOrderId() {
		return subOrderId;
	}

	public void setSubOrderId(String subOrderId) {
		this.subOrderId = subOrderId;
	}

	public String getCurrentState() {
		return currentState;
	}

	public void setCurrentState(String currentState) {
		this.currentState = currentState;
	}

	public String getOrignalDeliveryPromise() {
		return orignalDeliveryPromise;
	}

	public void setOrignalDeliveryPromise(String orignalDeliveryPromise) {
		this.orignalDeliveryPromise = orignalDeliveryPromise;
	}

	public String getRevisedPromiseDate() {
		return revisedPromiseDate;
	}


	public List<OrderStatusList> getListData() {
		return listData;
	}

	public void setListData(List<OrderStatusList> listData) {
		this.listData = listData;
	}

}
