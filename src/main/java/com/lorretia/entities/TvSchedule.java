/*
 * Holds the overall TV schedule read from JSON: the same on-air, upcoming and past-day fields as a
 * single channel, plus a list of per-channel TvChannelSchedule entries and a list of channel
 * names. Every field starts as an empty string, an empty list or an empty TVDaySchedule.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TvSchedule extends BaseEntity {

	@SerializedName("futureThresholdDays")
	private String futureThresholdDays;

	@SerializedName("pastThresholdDays")
	private String pastThresholdDays;

	@SerializedName("onAir")
	private List<Show> onAir;

	/**
	 * As in TvChannelSchedule, the upcoming key lands in the field that getToday returns.
	 */
	@SerializedName("upcoming")
	private TVDaySchedule today;

	@SerializedName("pastShowSchedules")
	private List<TVDaySchedule> pastShowSchedules;
	
	/**
	 * Each entry carries its own on-air, upcoming and past data for one channel.
	 */
	@SerializedName("channelsDayScheduleList")
	private List<TvChannelSchedule> tvChannelScheduleList;
	
	@SerializedName("channelsList ")
	private List<String> channelList;

	public TvSchedule() {
		super();
		this.futureThresholdDays = "";
		this.pastThresholdDays = "";
		this.onAir = new ArrayList<>();
		this.today = new TVDaySchedule();
		this.pastShowSchedules = new ArrayList();
		this.tvChannelScheduleList = new ArrayList<>();
		this.channelList = new ArrayList<>();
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

	public List<TvChannelSchedule> getTvChannelScheduleList() {
		return tvChannelScheduleList;
	}

	public List<String> getChannelList() {
		return channelList;
	}
}
