/*
 * Supplies TV schedule data and viewing-time tracking through a lazily created singleton. The
 * schedule methods go through getTvSchedule, which maps a date to a cache key. fetchTvSchedule
 * then serves from an in-memory map, or calls TVService once five minutes have passed since the
 * last successful fetch; that time is stored in the key-value table. Products from on-air or past
 * shows are tagged with their show's properties and grouped per channel. Viewing time is measured
 * by start, stop and publish calls that share two millisecond fields.
 */
package com.lorretia.tv;

import android.text.TextUtils;

import com.lorretia.analytics.TrackingFeature;
import com.lorretia.application.HS18Application;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.LiveTvStreamData;
import com.lorretia.entities.Product;
import com.lorretia.entities.Show;
import com.lorretia.entities.TVDaySchedule;
import com.lorretia.entities.TVProduct;
import com.lorretia.entities.TvChannelSchedule;
import com.lorretia.entities.TvSchedule;
import com.lorretia.entities.TvShowProperties;
import com.lorretia.storage.database.SqlKeyValueTable;
import com.lorretia.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TVFeature {
    private static TVFeature sInstance;

    /**
     * Keyed by DEFAULT_CACHE_KEY for requests without a date, or by a day-month-year string from
     * getCacheKeyForDate.
     */
    private Map<String, TvSchedule> mScheduleCache;
    private final String DEFAULT_CACHE_KEY = "today_date";
    /**
     * A sentinel date: passing it reuses the last date that was explicitly requested.
     */
    public final String LATEST_VIEWED_DATE = "latest_cache_key";
    final private String LAST_UPDATE_TIME_KEY = "last_tv_schedule_update_time_key";
    /**
     * In minutes; compared against the elapsed time since the last successful fetch.
     */
    final private long MAX_BUFFER_TIME_MIN = 5;

    /**
     * 0 means no recording is in progress.
     */
    private long mTVStartTimeInMillis = 0;
    private long mTVViewedDurationInMillis;
    /**
     * Empty until a date is requested; while empty, the sentinel behaves like a request with no
     * date.
     */
    private String mLastViewedDate = "";
    private final SqlKeyValueTable mKeyValueTable;
    private final TrackingFeature mTrackingFeature;

    private TVFeature() {
        mKeyValueTable = HS18Application.getKeyValueTable();
        mTrackingFeature = TrackingFeature.getInstance();
        mScheduleCache = new HashMap<>();
    }

    public static TVFeature getInstance() {
        if (sInstance == null) {
            sInstance = new TVFeature();
        }
        return sInstance;
    }

    /**
     * Uses the schedule for no date and makes one TVProduct per channel from its on-air shows. If
     * the schedule is not OKAY, a single entry keyed by channelUrl carries the errors.
     */
    public HashMap<String, TVProduct> getTvOnAirScheduleProductList(String channelUrl) {
        TvSchedule tvSchedule = getTvSchedule("", "");

        TVProduct tvProduct;
        List<Product> productList = new ArrayList<Product>();
        HashMap<String, TVProduct> tvProductHashMap = new HashMap<String, TVProduct>();
        if (tvSchedule.getStatus().equals(BaseEntity.Status.OKAY)) {
            for (TvChannelSchedule tvChannelSchedule : tvSchedule.getTvChannelScheduleList()) {
                List<Show> dayScheduleList = tvChannelSchedule.getOnAir();
                tvProduct = new TVProduct();
                productList = new ArrayList<Product>();
                if (dayScheduleList != null) {
                    for (int showCounter = 0; showCounter < dayScheduleList.size(); showCounter++) {
                        TvShowProperties tvShowInfo = new TvShowProperties(dayScheduleList.get(showCounter).getDate(), dayScheduleList.get(showCounter).getStartTime(), dayScheduleList.get(showCounter).getEndTime(), dayScheduleList.get(showCounter).getShowType(), dayScheduleList.get(showCounter).getShowName());
                        // The Product objects come from the schedule, which may be cached, so
                        // setting show properties changes them in place.
                        for (int productCounter = 0; productCounter < dayScheduleList.get(showCounter).getProducts().size(); productCounter++) {
                            Product product = dayScheduleList.get(showCounter).getProducts().get(productCounter);
                            product.setTvShowProperties(tvShowInfo);
                            productList.add(product);
                        }
                    }
                }
                tvProduct.setStatus(BaseEntity.Status.OKAY);
                tvProduct.setProduct(productList);
                // A channel without a name is keyed by channelUrl. Several unnamed channels
                // overwrite each other, and only the last one remains.
                if (TextUtils.isEmpty(tvChannelSchedule.getChannelName())) {
                    tvProductHashMap.put(channelUrl, tvProduct);
                } else {
                    tvProductHashMap.put(tvChannelSchedule.getChannelName(), tvProduct);
                }
            }
        } else {
            tvProduct = new TVProduct();
            tvProduct.setErrors(tvSchedule.getErrors());
            tvProductHashMap.put(channelUrl, tvProduct);
        }
        return tvProductHashMap;
    }

    /**
     * Returns an empty list when the schedule is not OKAY.
     */
    public List<TvChannelSchedule> getChannelScheduleList() {
        TvSchedule tvSchedule = getTvSchedule("", "");
        List<TvChannelSchedule> channelScheduleList = new ArrayList<TvChannelSchedule>();
        if (tvSchedule.getStatus().equals(BaseEntity.Status.OKAY)) {
            channelScheduleList = tvSchedule.getTvChannelScheduleList();
        }
        return channelScheduleList;
    }

    /**
     * One label per channel, in schedule order. Unlike the other methods, this one does not check
     * the schedule status before reading channels.
     */
    public List<String> getDisplayLabel() {
        List<String> displayLabel = new ArrayList<>();
        TvSchedule sheduleData = getTvSchedule("", "");
        for (TvChannelSchedule tvChannelSchedule : sheduleData.getTvChannelScheduleList()) {
            displayLabel.add(tvChannelSchedule.getDisplayLabel());
        }
        return displayLabel;
    }


    /**
     * date may be an epoch-millisecond string, empty for the default schedule, or
     * LATEST_VIEWED_DATE. Products from past days are flattened per channel.
     */
    public HashMap<String, TVProduct> getRecentlyAiredProductList(String date, String channelUrl) {
        TvSchedule tvSchedule = getTvSchedule(date, channelUrl);
        HashMap<String, TVProduct> tvProductRecentlyViewedHashMap = new HashMap<String, TVProduct>();
        TVProduct tvProductRecentlyViewed;
        List<Product> productListRecently = new ArrayList<Product>();
        if (tvSchedule.getStatus().equals(BaseEntity.Status.OKAY)) {
            for (TvChannelSchedule tvRecentlyViewed : tvSchedule.getTvChannelScheduleList()) {
                tvProductRecentlyViewed = new TVProduct();
                List<TVDaySchedule> tvDaySchedule = tvRecentlyViewed.getPastShowSchedules();
                productListRecently = new ArrayList<Product>();
                if (tvDaySchedule != null) {
                    for (int dayCounter = 0; dayCounter < tvDaySchedule.size(); dayCounter++) {
                        for (int showCounter = 0; showCounter < tvDaySchedule.get(dayCounter).getSchedules().size(); showCounter++) {
                            TvShowProperties tvShowProperties = new TvShowProperties(tvDaySchedule.get(dayCounter).getSchedules().get(showCounter).getDate(), tvDaySchedule.get(dayCounter).getSchedules().get(showCounter).getStartTime(), tvDaySchedule.get(dayCounter).getSchedules().get(showCounter).getEndTime(), tvDaySchedule.get(dayCounter).getSchedules().get(showCounter).getShowType(), tvDaySchedule.get(dayCounter).getSchedules().get(showCounter).getShowName());
                            for (int productCounter = 0; productCounter < tvDaySchedule.get(dayCounter).getSchedules().get(showCounter).getProducts().size(); productCounter++) {
                                Product product = tvDaySchedule.get(dayCounter).getSchedules().get(showCounter).getProducts().get(productCounter);
                                product.setTvShowProperties(tvShowProperties);
                                productListRecently.add(product);
                            }
                        }
                    }
                }
                tvProductRecentlyViewed.setStatus(BaseEntity.Status.OKAY);
                // Reversing makes the last product of the last show of the last day come first.
                // For example, day 1 with A, B and day 2 with C gives C, B, A.
                Collections.reverse(productListRecently);
                tvProductRecentlyViewed.setProduct(productListRecently);
                if (TextUtils.isEmpty(tvRecentlyViewed.getChannelName())) {
                    tvProductRecentlyViewedHashMap.put(channelUrl, tvProductRecentlyViewed);
                } else {
                    tvProductRecentlyViewedHashMap.put(tvRecentlyViewed.getChannelName(), tvProductRecentlyViewed);
                }

            }
        } else {
            tvProductRecentlyViewed = new TVProduct();
            tvProductRecentlyViewed.setErrors(tvSchedule.getErrors());
            tvProductRecentlyViewedHashMap.put(channelUrl, tvProductRecentlyViewed);
        }
        return tvProductRecentlyViewedHashMap;
    }

    /**
     * Reads only the default-key cache entry and never fetches. The result is "0" until a default
     * schedule has loaded successfully.
     */
    public String getPastThrashHolds() {
        String result = "0";
        TvSchedule tvSchedule = mScheduleCache.get(DEFAULT_CACHE_KEY);
        if (tvSchedule != null) {
            result = tvSchedule.getPastThresholdDays();
        }
        return result;
    }

    public String getUpComingThrashHolds() {
        String result = "0";
        TvSchedule tvSchedule = mScheduleCache.get(DEFAULT_CACHE_KEY);
        if (tvSchedule != null) {
            result = tvSchedule.getFutureThresholdDays();
        }
        return result;
    }

    public void startRecordingTvViewedTime() {
        mTVStartTimeInMillis = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Acts only while recording. The duration is overwritten, not added to: a start at 10,000 ms
     * and a stop at 70,500 ms gives 60,500 ms.
     */
    public void stopRecordingTvViewedTime() {
        long now = Calendar.getInstance().getTimeInMillis();

        if (mTVStartTimeInMillis > 0) {
            mTVViewedDurationInMillis = now - mTVStartTimeInMillis;
            mTVStartTimeInMillis = 0;
        }
    }

    public void publishTvViewedTime() {
        // If recording is still running and no duration has been stored, it is stopped first so
        // the current session is counted.
        if (mTVViewedDurationInMillis == 0 && mTVStartTimeInMillis > 0) {
            stopRecordingTvViewedTime();
        }
        // Integer division truncates, so 60,500 ms gives 60 s. Under 1,000 ms gives 0: nothing is
        // uploaded and the stored duration is kept.
        long viewedTimeInSec = mTVViewedDurationInMillis / 1000;
        if (viewedTimeInSec > 0) {
            TVService.getInstance().uploadViewedDuration(viewedTimeInSec);
            mTVStartTimeInMillis = 0;
            mTVViewedDurationInMillis = 0;
        }
    }


    private TvSchedule getTvSchedule(String currentDate, String channelUrl) {
        String cacheKey = DEFAULT_CACHE_KEY;
        // The sentinel is replaced by the last explicit date. If no date has been requested yet,
        // the default key is used.
        if (currentDate.equals(LATEST_VIEWED_DATE)) {
            currentDate = mLastViewedDate;
        }

        // A non-empty date is remembered for later sentinel calls. It must parse as a long, or
        // getCacheKeyForDate throws NumberFormatException.
        if (currentDate.length() > 0) {
            mLastViewedDate = currentDate;
            cacheKey = getCacheKeyForDate(currentDate);
        }
        return fetchTvSchedule(currentDate, cacheKey, channelUrl);
    }

    private boolean shouldRefresh() {
        boolean result = false;

        // A missing timestamp is read as "0".
        long lastUpdatedTime = Long.parseLong(mKeyValueTable.get(LAST_UPDATE_TIME_KEY, "0"));
        long elapsedTime = DateUtils.getDifferenceTimeInMinFromNow(lastUpdatedTime);
        if (elapsedTime >= MAX_BUFFER_TIME_MIN) {
            result = true;
        }
        return result;
    }

    /**
     * The five-minute window is shared by all keys: one fresh fetch for any date lets every cached
     * key be served from memory. A key with no OKAY entry still goes to the network.
     */
    private TvSchedule fetchTvSchedule(String date, String cacheKey, String channelUrl) {
        TvSchedule schedule = null;

        if (!shouldRefresh()) {
            schedule = mScheduleCache.get(cacheKey);
            if (schedule == null || !schedule.getStatus().equals(BaseEntity.Status.OKAY)) {
                schedule = getSheduleFromNetwork(date, cacheKey, channelUrl);
            }
        } else {
            schedule = getSheduleFromNetwork(date, cacheKey, channelUrl);
        }
        return schedule;
    }

    private TvSchedule getSheduleFromNetwork(String date, String cacheKey, String channelUrl) {

        TvSchedule schedule = TVService.getInstance().getTVSchedule(date, channelUrl);
        // Only OKAY results are cached and timestamped. Failures are returned uncached, so the
        // next call tries the network again.
        if (schedule.getStatus().equals(BaseEntity.Status.OKAY)) {
            mScheduleCache.put(cacheKey, schedule);
            mKeyValueTable.set(LAST_UPDATE_TIME_KEY, String.valueOf(System.currentTimeMillis()));
        }
        return schedule;

    }

    /**
     * Uses the old java.util.Date getters in the local time zone: the month runs from 0 to 11 and
     * the year counts from 1900. Every millisecond value within one day therefore maps to the same
     * key.
     */
    private String getCacheKeyForDate(String date) {
        long aLong = Long.parseLong(date);
        Date currentDate = new Date(aLong);
        return currentDate.getDate() + "-" + currentDate.getMonth() + "-" + currentDate.getYear();
    }

    /**
     * Delegates straight to TVService without caching.
     */
    public LiveTvStreamData getLiveStreamUrl() {
        return TVService.getInstance().getLiveStreamUrl();
    }

}
