/*
 * Holds reviews read from JSON together with a result count. The count defaults to 0 and the list
 * to empty.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MyReviews extends BaseEntity {

	/**
	 * Taken from the response as given and not checked against the size of the list.
	 */
	@SerializedName("numberOfResults")
	private int mNumberOfResults = 0;

	@SerializedName("reviews")
	private List<ReviewDetails> mReviewList = new ArrayList<ReviewDetails>();

	public MyReviews() {
	}

	/**
	 * @return the numberOfResults
	 */
	public int getTotalNumOfResults() {
		return mNumberOfResults;
	}

	public List<ReviewDetails> getReviewList() {
		return mReviewList;
	}

}
