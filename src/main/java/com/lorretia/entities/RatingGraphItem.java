/*
 * One point of the rating graph data: a rating value and a number of users, both read from JSON
 * and zero if absent.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RatingGraphItem implements Serializable {

    @SerializedName("rating")
    private int mRating;

    @SerializedName("numberOfUsers")
    private int mNoOfUsers;

    public int getRating() {
        return mRating;
    }
    public int getNoOfUsers() {
        return mNoOfUsers;
    }

}
