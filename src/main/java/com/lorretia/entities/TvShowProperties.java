/*
 * Bundles a show's date, start time and end time as long values with its type and name, and is
 * serializable so it can be passed around whole. The no-argument constructor leaves the three
 * times at 0 and the strings empty; the other constructor sets all five fields.
 */
package com.lorretia.entities;

import java.io.Serializable;

public class TvShowProperties implements Serializable {

	private long mDate;
	private long mStartTime;
	private long mEndTime;
	private String mShowType;
	private String mShowName;
	
	public TvShowProperties() {
		mShowType = "";
		mShowName = "";
	}
	
	public TvShowProperties(long date, long startTime, long endTime, String showType, String showName) {
		mDate = date;
		mStartTime = startTime;
		mEndTime = endTime;
		mShowType = showType;
		mShowName = showName;
	}
	
	public long getDate() {
		return mDate;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public String getShowType() {
		return mShowType;
	}

	public String getShowName() {
		return mShowName;
	}

}
