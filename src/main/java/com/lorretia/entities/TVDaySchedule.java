/*
 * Wraps the list of shows read from the JSON schedule key; the list starts empty, so getSchedules
 * does not return null when the key is absent.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TVDaySchedule {
	@SerializedName("schedule")
	private List<Show> shows;

	public TVDaySchedule() {
		super();
		this.shows = new ArrayList<>();
	}

	public List<Show> getSchedules() {
		return shows;
	}

}
