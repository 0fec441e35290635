/*
 * Describes one broadcast slot read from JSON: show type and name, start and end times, and date,
 * all as raw strings, plus the products shown.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OnAir {

	@SerializedName("showType")
	private String showType;

	@SerializedName("showName")
	private String showName;

	@SerializedName("startTime")
	private String startTime;

	@SerializedName("endTime")
	private String endTime;

	@SerializedName("date")
	private String date;

	/**
	 * No field has a default, so each getter returns null when its key is absent.
	 */
	@SerializedName("tVProduct")
	private List<TVProduct> tVProduct;

	public String getDate() {
		return date;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public List<TVProduct> getProduct() {
		return tVProduct;
	}

	public String getShowType() {
		return showType;
	}

	public String getShowName() {
		return showName;
	}
}
