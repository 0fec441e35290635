/*
 * Holds live TV channel names and their deals read from JSON, and compares two snapshots to tell
 * whether the deals changed. compareTvDeals walks both channel lists in step and, inside each
 * channel pair, walks both deal lists in step.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TvChannelData extends BaseEntity {

	@SerializedName("channelsList")
	private List<String> channelsList;

	@SerializedName("channelsDeal")
	private List<ChannelsDeal> channelsDeal;

	public TvChannelData() {
		super();
		this.channelsList = new ArrayList<>();
		this.channelsDeal = new ArrayList<>();
	}

	public List<String> getChannelsList() {
		return channelsList;
	}

	public List<ChannelsDeal> getChannelsDeal() {
		return channelsDeal;
	}

	/**
	 * Returns true when nothing comparable differs. A null or empty channel list on either side
	 * counts as no change, and channels or deals beyond the shorter list are never examined; for
	 * example, 3 channels against 2 compares only the first 2 pairs.
	 */
	public boolean compareTvDeals(TvChannelData channelData) {

		if (channelData.getChannelsDeal() == null || this.channelsDeal == null ||
				channelData.getChannelsDeal().size() <= 0 || this.channelsDeal.size() <= 0) {
			return true;
		}

		Iterator<ChannelsDeal> prevChannelsDealsList = this.channelsDeal.iterator();
		Iterator<ChannelsDeal> newChannelsDealsList = channelData.channelsDeal.iterator();

		while (prevChannelsDealsList.hasNext() && newChannelsDealsList.hasNext()) {
			ChannelsDeal prevChannelsDealsElement = prevChannelsDealsList.next();
			ChannelsDeal newChannelsDealsElement = newChannelsDealsList.next();

			Iterator<Deal> prevDeals = prevChannelsDealsElement.getDeals().iterator();
			Iterator<Deal> newDeals = newChannelsDealsElement.getDeals().iterator();

			while (prevDeals.hasNext() && newDeals.hasNext()) {
				Deal prevDealsElement = prevDeals.next();
				Deal newDealsElement = newDeals.next();

				List<DealVariants> prevVariants = prevDealsElement.getVariants();
				List<DealVariants> newVariants = newDealsElement.getVariants();

				// A deal pair where either side has no variants is skipped, because there is no
				// first product to compare.
				if (prevVariants.size() <= 0 || newVariants.size() <= 0) {
					continue;
				}
				// Only the first variant's product id and the end time decide a change; any later
				// variants are not looked at.
				if (!prevVariants.get(0).getProduct().getId().equals(newVariants.get(0).getProduct().getId())
						|| prevDealsElement.getEndTime() != newDealsElement.getEndTime()) {
					return false;
				}
			}
		}

		return true;
	}
}
