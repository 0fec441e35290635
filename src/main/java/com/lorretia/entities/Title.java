/*
 * Holds one title option with id, description and group fields, all defaulting to empty strings.
 * Two titles count as equal when their ids match, whatever their other fields hold, and hashCode
 * is derived from the same id, so titles behave consistently in sets and maps.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class Title {

	@SerializedName("id")
	private String id;

	@SerializedName("description")
	private String description;
	
	@SerializedName("groupName")
	private String groupName;
	
	@SerializedName("groupNameCode")
	private String groupNameCode;

	public Title() {
		super();
		this.id = "";
		this.description = "";
		this.groupName = "";
		this.groupNameCode = "";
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

	@Override
	public boolean equals(Object o) {
		if (o instanceof Title) {
			Title title = (Title) o;
			return id.equals(title.id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

}
