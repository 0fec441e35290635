/*
 * Wraps the channel data found under the tvChannelsData JSON key, starting with an empty
 * TvChannelData so the getter is non-null when the key is missing.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class TvChannelDataWrapper extends BaseEntity {

	@SerializedName("tvChannelsData")
	private TvChannelData homeLiveTvData;

	public TvChannelDataWrapper() {
		super();
		this.homeLiveTvData = new TvChannelData();
	}

	public TvChannelData getHomeLiveTvData() {
		return homeLiveTvData;
	}

}
