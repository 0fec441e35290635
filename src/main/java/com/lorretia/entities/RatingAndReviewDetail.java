/*
 * Gathers a product's rating summary, rating graph points, review list, the applied sort option
 * and the available sort options, as Gson reads them.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RatingAndReviewDetail extends BaseEntity implements Serializable {

    @SerializedName("ratingData")
    private RatingDetails mRatingDetails;

    @SerializedName("graphData")
    private List<RatingGraphItem> mRatingGraphItems;

    @SerializedName("reviews")
    private List<ReviewDetails> mReviewlist;

    @SerializedName("appliedSortOption")
    private SortConfigs mAppliedSortOption;

    @SerializedName("sortOptions")
    private List<SortConfigs> mSortOptionList;

    /**
     * Every field gets an empty object or list here, so keys missing from the JSON still yield
     * empty objects and lists instead of null.
     */
    public RatingAndReviewDetail() {
        mRatingDetails = new RatingDetails();
        mRatingGraphItems = new ArrayList<>();
        mReviewlist = new ArrayList<>();
        mSortOptionList = new ArrayList<>();
        mAppliedSortOption = new SortConfigs();
    }

    public RatingDetails getRatingDetails() {
        return mRatingDetails;
    }

    public List<RatingGraphItem> getRatingGraphItems() {
        return mRatingGraphItems;
    }

    public List<ReviewDetails> getReviewsList() {
        return mReviewlist;
    }

    public List<SortConfigs> getSortOptionList() {return mSortOptionList; }

    public SortConfigs getAppliedSortOption(){return mAppliedSortOption;}

}
