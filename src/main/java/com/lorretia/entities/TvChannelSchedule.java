/*
 * Holds one channel's schedule from JSON: on-air shows, the upcoming day's shows, past day
 * schedules, threshold day counts, and a display label and order. The constructor gives every
 * field an empty value, so a sparse reply still yields usable lists and objects.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TvChannelSchedule extends BaseEntity {

	/**
	 * The day counts arrive as strings and are kept as strings, so callers must parse them before
	 * doing arithmetic.
	 */
	@SerializedName("futureThresholdDays")
	private String futureThresholdDays;

	@SerializedName("pastThresholdDays")
	private String pastThresholdDays;

	@SerializedName("onAir")
	private List<Show> onAir;

	/**
	 * The upcoming key fills the field that getToday returns.
	 */
	@SerializedName("upcoming")
	private TVDaySchedule today;

	@SerializedName("pastShowSchedules")
	private List<TVDaySchedule> pastShowSchedules;

	@SerializedName("channel")
	private String channelName;

	@SerializedName("displayLabel")
	private String displayLabel;

	@SerializedName("displayOrder")
	private String displayOrder;

	public TvChannelSchedule() {
		super();
		this.futureThresholdDays = "";
		this.pastThresholdDays = "";
		this.onAir = new ArrayList<>();
		this.today = new TVDaySchedule();
		this.pastShowSchedules = new ArrayList();
		this.channelName = "";
		this.displayLabel = "";
		// Display order defaults to 1 rather than to an empty string, so a value is present
		// whenever the JSON omits it.
		this.displayOrder = "1";
	}

	public String getFutureThresholdDays() {
		return futureThresholdDays;
	}

	public String getPastThresholdDays() {
		return pastThresholdDays;
	}

	public List<Show> getOnAir() {
		return onAir;
	}

	public TVDaySchedule getToday() {
		return today;
	}

	public List<TVDaySchedule> getPastShowSchedules() {
		return pastShowSchedules;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getDisplayLabel() {
		return displayLabel;
	}

	public String getDisplayOrder() {
		return displayOrder;
	}
}
