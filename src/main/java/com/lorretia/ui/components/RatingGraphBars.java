/*
 * Fills a five-row rating histogram in which each row pairs a progress bar with a text giving how
 * many users chose that rating. The constructor looks up the ten views once into two arrays,
 * ordered from five stars at index 0 down to one star at index 4. updateGraphBars rebuilds a
 * rating-to-count map and a total from the list, then writes a percentage bar and a pluralised
 * count into each row; the per-bar helpers read that shared map and total.
 */
package com.lorretia.ui.components;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.RatingGraphItem;

import java.util.List;

public class RatingGraphBars {

    private Context mContext;
    private SparseIntArray mUserCountList;

    private int mTotalUsersCount;
    private static final int MIN_BAR_PROGRESS = 1;
    private static final float MAX_BAR_PROGRESS = 100.0f;
    private static final int NUMBER_OF_BARS = 5;

    private TextView[] mUserCountTextViews;
    private ProgressBar[] mGraphProgressBars;

    public RatingGraphBars(Context context, View ratingGraphView) {
        mContext = context;
        init(ratingGraphView);
    }

    private void init(View ratingGraphView) {

        mUserCountTextViews = new TextView[NUMBER_OF_BARS];
        mGraphProgressBars = new ProgressBar[NUMBER_OF_BARS];

        initUserCountTextViews(ratingGraphView);
        initGraphProgressBars(ratingGraphView);
    }

    public void updateGraphBars(List<RatingGraphItem> graphList) {
        updateRatingData(graphList);

        // With no users every bar and label keeps its value from the previous update, and the
        // division in getProgressForBarIndex never gets a zero total.
        if (mTotalUsersCount > 0) {

            int rating;

            // Rating i goes to array slot 5 - i, so rating 5 fills slot 0 (the five-star views)
            // and rating 1 fills slot 4; a rating absent from the list reads as 0 from the
            // SparseIntArray.
            for (int i = 1; i <= NUMBER_OF_BARS; i++) {
                rating = i;
                mGraphProgressBars[NUMBER_OF_BARS - rating].setProgress(getProgressForBarIndex(rating));
                mUserCountTextViews[NUMBER_OF_BARS - rating].setText(mContext.getResources().getQuantityString(R.plurals.x_users, mUserCountList.get(rating), mUserCountList.get(rating)));
            }
        }
    }

    private void initGraphProgressBars(View ratingGraphView) {
        mGraphProgressBars[0] = (ProgressBar) ratingGraphView.findViewById(R.id.pb_pdp_rating_five_star);
        mGraphProgressBars[1] = (ProgressBar) ratingGraphView.findViewById(R.id.pb_pdp_rating_four_star);
        mGraphProgressBars[2] = (ProgressBar) ratingGraphView.findViewById(R.id.pb_pdp_rating_three_star);
        mGraphProgressBars[3] = (ProgressBar) ratingGraphView.findViewById(R.id.pb_pdp_rating_two_star);
        mGraphProgressBars[4] = (ProgressBar) ratingGraphView.findViewById(R.id.pb_pdp_rating_one_star);
    }

    private void initUserCountTextViews(View ratingGraphView) {
        mUserCountTextViews[0] = (TextView) ratingGraphView.findViewById(R.id.tv_rating_graph_user_count_bar_five);
        mUserCountTextViews[1] = (TextView) ratingGraphView.findViewById(R.id.tv_rating_graph_user_count_bar_four);
        mUserCountTextViews[2] = (TextView) ratingGraphView.findViewById(R.id.tv_rating_graph_user_count_bar_three);
        mUserCountTextViews[3] = (TextView) ratingGraphView.findViewById(R.id.tv_rating_graph_user_count_bar_two);
        mUserCountTextViews[4] = (TextView) ratingGraphView.findViewById(R.id.tv_rating_graph_user_count_bar_one);
    }

    /**
     * Share of the total, computed in float, rounded, then raised to at least 1 so empty ratings
     * still show a sliver: 3 of 7 users gives round(42.86) = 43, and 0 users gives 1.
     */
    private int getProgressForBarIndex(int i) {
        return Math.max(MIN_BAR_PROGRESS, Math.round(MAX_BAR_PROGRESS * mUserCountList.get(i) / mTotalUsersCount));
    }

    private void updateRatingData(List<RatingGraphItem> graphList) {
        mUserCountList = new SparseIntArray();
        mTotalUsersCount = 0;

        // When a rating repeats, append replaces its stored count, while the total still adds
        // every item's count.
        for (RatingGraphItem graphItem : graphList) {
            mUserCountList.append(graphItem.getRating(), graphItem.getNoOfUsers());
            mTotalUsersCount += graphItem.getNoOfUsers();
        }
    }
}
