/*
 * Holds a reason and the item ids it applies to, read from JSON, with an empty string and an empty
 * list as defaults.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NotSupported {
	@SerializedName("reason")
	private String reason = "";

	@SerializedName("itemIds")
	private List<String> itemIds = new ArrayList<String>();

	public NotSupported() {}

	public String getReason() {
		return reason;
	}

	public List<String> getItemIds() {
		return itemIds;
	}
	
}
