/*
 * Holds one state entry read from JSON: an id, a description, a group name and code, plus a list
 * of City objects. Both constructors set every field to an empty string or an empty list, so
 * callers can read any getter without a null check when the JSON omits a key.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class State {

	@SerializedName("id")
	private String id;

	@SerializedName("description")
	private String description;

	@SerializedName("groupName")
	private String groupName;

	@SerializedName("groupNameCode")
	private String groupNameCode;

	private List<City> cityList;

	public State() {
		super();
		this.id = "";
		this.description = "";
		this.groupName = "";
		this.groupNameCode = "";
		this.cityList = new ArrayList<>();
	}

	public State(String description) {
		super();
		this.id = "";
		this.description = description;
		this.groupName = "";
		this.groupNameCode = "";
		this.cityList = new ArrayList<>();
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupNameCode() {
		return groupNameCode;
	}

	public List<City> getCityList() {
		return cityList;
	}

}
