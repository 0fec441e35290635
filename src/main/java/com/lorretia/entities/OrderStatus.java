/*
 * Holds a status name read from JSON, which is empty when the key is absent.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class OrderStatus {

	@SerializedName("name")
	private String name = "";

	public OrderStatus() {
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
}
