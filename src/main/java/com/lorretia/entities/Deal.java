/*
 * Holds one deal parsed from JSON: start and end times as numbers and as strings, id, coupon code,
 * price, state, display flags and its variants. To decide expiry, the numeric end time is compared
 * with the current time in milliseconds; nothing else here reads the clock.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Deal extends BaseEntity {

    /**
     * Mapped from "startTime" and returned by getStartTime.
     */
    @SerializedName("startTime")
    private long stateTime;

    @SerializedName("startTimeStr")
    private String startTimeStr;

    @SerializedName("endTime")
    private long endTime;

    @SerializedName("endTimeStr")
    private String endTimeStr;

    @SerializedName("dealId")
    private String dealId;

    @SerializedName("couponCode")
    private String couponCode;

    @SerializedName("priceHidden")
    private boolean isPriceHidden;

    @SerializedName("mysteryDeal")
    private boolean isDealMystery;

    @SerializedName("dealTimeBoxed")
    private boolean isDealTimeBoxed;

    @SerializedName("dealPrice")
    private int dealPrice;

    @SerializedName("dealState")
    private String dealState;

    @SerializedName("dealVariants")
    private List<DealVariants> dealVariants;

    public Deal(){
        dealId = "";
        couponCode = "";
        dealVariants = new ArrayList<>();
    }

    /**
     * Leaves startTimeStr, endTimeStr and dealState null; the no-arg constructor sets only the id,
     * the coupon code and an empty variant list.
     */
    public Deal(long stateTime, long endTime, String dealId, String couponCode, boolean isPriceHidden,
                boolean isDealMystery, boolean isDealTimeBoxed, List<DealVariants> dealVariants, int dealPrice) {
        this.stateTime = stateTime;
        this.endTime = endTime;
        this.dealId = dealId;
        this.couponCode = couponCode;
        this.isPriceHidden = isPriceHidden;
        this.isDealMystery = isDealMystery;
        this.isDealTimeBoxed = isDealTimeBoxed;
        this.dealVariants = dealVariants;
        this.dealPrice = dealPrice;
    }

    public long getStartTime() {
        return this.stateTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public String getDealId() {
        return dealId;
    }

    public String getCouponCode() {
        return this.couponCode;
    }

    public boolean isPriceHidden() {
        return this.isPriceHidden;
    }

    public boolean isDealMystery() {
        return this.isDealMystery;
    }

    public boolean isDealTimeBoxed() {
        return this.isDealTimeBoxed;
    }

    public List<DealVariants> getVariants() {
        return this.dealVariants;
    }

    public int getDealPrice() {
        return this.dealPrice;
    }

    /**
     * Treats endTime as epoch milliseconds and is worked out again on each call. Example: with
     * endTime 5000, a current time of 5000 gives false and 5001 gives true. A deal whose endTime
     * was never set stays at 0 and always reads as expired.
     */
    public boolean isDealExpired() {
        long toCompare = Calendar.getInstance().getTimeInMillis();

        return toCompare > endTime;
    }

    public String getDealState() {
        return dealState;
    }
}
