/*
 * Holds the average rating as a float and the number of reviews, both zero when the JSON lacks
 * them.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RatingDetails implements Serializable {

    @SerializedName("averageRating")
    private float ratingValue = 0;

    @SerializedName("numberOfReviews")
    private int reviewCount;

    public int getReviewCount() {
        return reviewCount;
    }

    public float getRatingValue() {
        return ratingValue;
    }
}
