/*
 * Groups the state, title and country lists read from the JSON keys "states", "titles" and
 * "countries".
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GeoLocationCollection extends BaseEntity {
	
	@SerializedName("states")
	private List<State> statesList;
	
	@SerializedName("titles")
	private List<Title> titlesList;
	
	@SerializedName("countries")
	private List<Country> countryList;
	
	/**
	 * Each list starts empty, so the getters return an empty list rather than null when its key is
	 * absent from the JSON.
	 */
	public GeoLocationCollection() {
		statesList = new ArrayList<State>();
		titlesList = new ArrayList<Title>();
		countryList = new ArrayList<Country>();
	}
	
	public List<State> getStatesList() {
		return statesList;
	}
	
	public List<Title> getTitlesList() {
		return titlesList;
	}

	public List<Country> getCountryList() {
		return countryList;
	}

}
