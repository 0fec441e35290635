/*
 * Bridges screens to TVFeature: each data method starts a new Thread, calls the feature, then
 * reports through the ICallback from that worker thread, so callbacks never run on the caller's
 * thread. The product lookups share one outcome rule: a missing channel entry gives failure(null),
 * OKAY gives success, and otherwise the caller gets the first listed error or, when none is
 * listed, the status name. The past-products adapter path borrows a shared CategoryItemAdapter
 * from HomeActivity's home controller and keeps it in a field. The date helpers turn numeric
 * threshold strings from the feature into day labels.
 */
package com.lorretia.ui.controllers;

import android.app.Activity;
import android.text.TextUtils;

import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.LiveTvStreamData;
import com.lorretia.entities.Product;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.TVProduct;
import com.lorretia.entities.TvChannelSchedule;
import com.lorretia.tv.TVFeature;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.CategoryItemAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.utils.StringUtils;
import com.lorretia.utils.UiHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TVController {

    /**
     * Holds the adapter last fetched by getCategoryItemAdapter; each call overwrites it.
     */
    private CategoryItemAdapter mCategoryItemAdapter;
    /**
     * Must be a HomeActivity whenever getCategoryItemAdapter runs, because it is cast there; any
     * other Activity throws ClassCastException.
     */
    private Activity mActivity;
    private TVFeature mTVFeature;


    public TVController(Activity activity, TVFeature tvFeature) {
        mActivity = activity;
        mTVFeature = tvFeature;
    }


    /**
     * Runs on the caller's thread, unlike the publish step below.
     */
    public void startRecordingTvViewedTime() {
        mTVFeature.startRecordingTvViewedTime();
    }

    public void stopRecordingTvViewedTime() {
        mTVFeature.stopRecordingTvViewedTime();
    }

    /**
     * Publishing happens on a new thread and nothing reports back, so the caller cannot tell when
     * or whether it finished.
     */
    public void publishTvViewedTime() {

        new Thread() {

            public void run() {
                mTVFeature.publishTvViewedTime();
            }
        }.start();


    }

    public void getTvOnAirProducts(final ICallback<TVProduct, String> callback, final String channelName) {

        new Thread() {

            public void run() {

                // The feature returns a map keyed by channel name; only this channel's entry is
                // read, and a missing key yields null.
                TVProduct tvOnAirProducts = mTVFeature.getTvOnAirScheduleProductList(channelName).get(channelName);

                if (tvOnAirProducts == null) {
                    // Every callback passed here must tolerate a null failure message.
                    callback.failure(null);
                } else if (tvOnAirProducts.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(tvOnAirProducts);

                } else if (tvOnAirProducts.getErrors().size() > 0) {

                    // Only the first error's message reaches the caller; any others are dropped.
                    ResponseError error = tvOnAirProducts.getErrors().get(0);
                    callback.failure(error.getErrorMessage());
                } else {
                    // A non-OKAY result with an empty error list falls back to the enum name of
                    // the status.
                    callback.failure(tvOnAirProducts.getStatus().name());
                }
            }
        }.start();

    }

    public void getTvChannelScheduleList(final ICallback<List<TvChannelSchedule>, String> callback) {

        new Thread() {

            public void run() {

                // There is no failure branch: whatever the feature returns, null included, goes to
                // success.
                List<TvChannelSchedule> tvChannelScheduleList = mTVFeature.getChannelScheduleList();
                callback.success(tvChannelScheduleList);
            }
        }.start();

    }


    public void setTVPastProductListAdapter(final ICallback<CategoryItemAdapter, ResponseError> callback, final String
            requestDate, final String channelName) {

        new Thread() {

            public void run() {

                // With a date, the query is scoped to channelName; with a null or empty date it
                // runs with an empty channel. Both branches then pick channelName's entry from the
                // returned map.
                TVProduct tvPastProducts = !TextUtils.isEmpty(requestDate) ? mTVFeature.getRecentlyAiredProductList(requestDate,
                        channelName).get(channelName) : mTVFeature.getRecentlyAiredProductList(requestDate, "").get(channelName);

                if (tvPastProducts == null) {

                    callback.failure(null);
                } else if (tvPastProducts.getStatus().equals(BaseEntity.Status.OKAY)) {

                    // getCategoryItemAdapter runs here on the worker thread, including its
                    // notifyDataSetChanged call.
                    CategoryItemAdapter categoryItemAdapter = getCategoryItemAdapter(tvPastProducts.getProduct());
                    categoryItemAdapter.setViewType(CategoryItemAdapter.CategoryType.TV_PAST_VIEW);
                    callback.success(categoryItemAdapter);

                } else if (tvPastProducts.getErrors().size() > 0) {
                    ResponseError error = tvPastProducts.getErrors().get(0);

                    callback.failure(error);
                } else {

                    // Synthesizes an error with an empty code and the status name as its message
                    // when no errors were listed.
                    callback.failure(new ResponseError("", tvPastProducts.getStatus().name()));
                }
            }
        }.start();

    }

    /**
     * Fetches the shared TV_PAST_VIEW adapter from the home controller, hands it the list and
     * notifies it, so any other holder of that adapter sees the change too.
     */
    public CategoryItemAdapter getCategoryItemAdapter(List<Product> list) {

        mCategoryItemAdapter = ((HomeActivity) mActivity).getHomeController().getCategoryItemViewAdapter
                (CategoryItemAdapter.CategoryType.TV_PAST_VIEW);
        mCategoryItemAdapter.addProductList(list);
        mCategoryItemAdapter.notifyDataSetChanged();

        getPastDates();
        return mCategoryItemAdapter;
    }

    /**
     * Returns today followed by one label per earlier day. With a threshold of "2" the list holds
     * today, yesterday and the day before, three entries. Zero or a negative value leaves only
     * today, and a non-numeric string makes parseInt throw NumberFormatException.
     */
    public List<String> getPastDates() {

        List<String> dates = new ArrayList<>();
        int pastThrashHolds = Integer.parseInt(mTVFeature.getPastThrashHolds());
        // SimpleDateFormat without a locale uses the device default, so the month abbreviation
        // follows the device language.
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM");
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.DATE, 0);
        dates.add(dateFormat.format(calendar.getTime()));
        for (int count = 0; count < pastThrashHolds; count++) {

            calendar.add(Calendar.DATE, -1);
            dates.add(dateFormat.format(calendar.getTime()));
        }
        return dates;
    }

    /**
     * Unlike getPastDates, today is excluded: a threshold of "3" gives tomorrow and the two days
     * after it, three labels. Zero or less gives an empty list.
     */
    public List<String> getUpComingDates() {

        List<String> dates = new ArrayList<>();
        int upCommingThrashHolds = Integer.parseInt(mTVFeature.getUpComingThrashHolds());
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM");
        Calendar calendar = Calendar.getInstance();

        for (int count = 0; count < upCommingThrashHolds; count++) {
            calendar.add(Calendar.DATE, 1);
            dates.add(dateFormat.format(calendar.getTime()));
        }
        return dates;
    }


    /**
     * Always queries with an empty channel name and picks channelName's entry from the result.
     * Failure carries null when the result has no entry for the channel, else the first error's
     * message, or the status name when there are no errors.
     */
    public void getTVPastProductList(final ICallback<CategoryDetails, String> productListUpdateCallBack, final
    String requestDate, final String channelName) {

        new Thread() {

            public void run() {

                TVProduct tvOnAirProducts = mTVFeature.getRecentlyAiredProductList(requestDate, "").get(channelName);

                if (tvOnAirProducts == null) {

                    productListUpdateCallBack.failure(null);
                } else if (tvOnAirProducts.getStatus().equals(BaseEntity.Status.OKAY)) {

                    // Only the product list is copied into the CategoryDetails; status and errors
                    // are not carried over.
                    CategoryDetails categoryDetails = new CategoryDetails();
                    categoryDetails.setProductList(tvOnAirProducts.getProduct());
                    productListUpdateCallBack.success(categoryDetails);
                } else if (tvOnAirProducts.getErrors().size() > 0) {

                    ResponseError error = tvOnAirProducts.getErrors().get(0);
                    productListUpdateCallBack.failure(error.getErrorMessage());
                } else {
                    productListUpdateCallBack.failure(tvOnAirProducts.getStatus().name());
                }
            }
        }.start();


    }


    /**
     * Passes the fixed key "latest_cache_key" in place of a date, so the request follows
     * getTVPastProductList's empty-channel query and the same outcome rules.
     */
    public void getTVLastViewPastProductList(final ICallback<CategoryDetails, String>
                                                     productListUpdateCallBack, final String channelName) {
        getTVPastProductList(productListUpdateCallBack, "latest_cache_key", channelName);
    }


    /**
     * Uses the same lookup and outcome rules as getTvOnAirProducts, but the success value is the
     * product list wrapped in CategoryDetails.
     */
    public void getTVOnairProductList(final ICallback<CategoryDetails, String> productListUpdateCallBack, final
    String channelName) {


        new Thread() {

            public void run() {

                TVProduct tvOnAirProducts = mTVFeature.getTvOnAirScheduleProductList(channelName).get(channelName);

                if (tvOnAirProducts == null) {

                    productListUpdateCallBack.failure(null);
                } else if (tvOnAirProducts.getStatus().equals(BaseEntity.Status.OKAY)) {

                    CategoryDetails categoryDetails = new CategoryDetails();
                    categoryDetails.setProductList(tvOnAirProducts.getProduct());
                    productListUpdateCallBack.success(categoryDetails);
                } else if (tvOnAirProducts.getErrors().size() > 0) {

                    ResponseError error = tvOnAirProducts.getErrors().get(0);
                    productListUpdateCallBack.failure(error.getErrorMessage());
                } else {
                    productListUpdateCallBack.failure(tvOnAirProducts.getStatus().name());
                }
            }
        }.start();


    }


    public void getLiveTvStreamUrl(final ICallback<String, String> callBack) {


        new Thread() {

            public void run() {

                LiveTvStreamData liveTvStreamData = mTVFeature.getLiveStreamUrl();

                if (liveTvStreamData.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callBack.success(liveTvStreamData.getStreamingUrl());
                } else if (liveTvStreamData.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    callBack.failure(StringUtils.getErrorMessage(liveTvStreamData.getErrors()));
                } else {
                    callBack.failure(UiHelper.convertEntityStatusCodeToMsg(liveTvStreamData.getStatus().name()));
                }
            }
        }.start();


    }
}
