/*
 * Holds the timing, coupon, price and display flags of a deal, set either through the full
 * constructor or left at their defaults by the empty one. The launch type is not a constructor
 * argument. It starts as NA, changes only through setDealLaunchType, and decides which timestamp
 * the status and countdown methods read. Until it is set to CURRENT, UPCOMING or EXPIRED,
 * isDealRefreshed returns false and getFlashSaleRemainingTime returns an empty string. Expiry
 * checks and time formatting are left to DateUtils.
 */
package com.lorretia.entities;

import com.lorretia.common.DealLaunchType;
import com.lorretia.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductDealProperties implements Serializable {

    private long startTime;
    private long endTime;
    private String dealId = "";
    private String couponCode = "";
    private String variantName = "";
    private boolean isPriceHidden;
    private boolean isDealMystery;
    private boolean isDealTimeBoxed;
    private int dealPrice;
    private String dealDesc = "";

    private List<ImageProperty> imagePropertyList = new ArrayList<>();

    /**
     * Starts as NA; isDealRefreshed and getFlashSaleRemainingTime branch on this value.
     */
    private DealLaunchType mDealLaunchType = DealLaunchType.NA;

    public ProductDealProperties() {

    }

    /**
     * Stores every argument as given, including the image list reference; the launch type keeps
     * its NA default.
     */
    public ProductDealProperties(long startTime, long endTime, String dealId, String couponCode, String variantName, boolean isPriceHidden, boolean isDealMystery, boolean isDealTimeBoxed, int dealPrice, String dealDesc, List<ImageProperty> imagePropertyList) {

        this.startTime = startTime;
        this.endTime = endTime;
        this.dealId = dealId;
        this.couponCode = couponCode;
        this.variantName = variantName;
        this.isPriceHidden = isPriceHidden;
        this.isDealMystery = isDealMystery;
        this.isDealTimeBoxed = isDealTimeBoxed;
        this.dealPrice = dealPrice;
        this.dealDesc = dealDesc;
        this.imagePropertyList = imagePropertyList;
    }

    /**
     * Returns startTime, the timestamp read for UPCOMING deals.
     */
    public long getStatTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getDealId() {
        return dealId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getVariantName() {
        return variantName;
    }

    public boolean isPriceHidden() {
        return isPriceHidden;
    }

    public boolean isDealMystery() {
        return isDealMystery;
    }

    public boolean isDealTimeBoxed() {
        return isDealTimeBoxed;
    }

    public boolean isDealRefreshed() {
        // CURRENT asks whether endTime has passed, and UPCOMING whether startTime has passed. Any
        // other type, such as NA or EXPIRED, gives false.
        if (mDealLaunchType.equals(DealLaunchType.CURRENT))
            return DateUtils.IsTimeExpired(endTime);
        else if (mDealLaunchType.equals(DealLaunchType.UPCOMING))
            return DateUtils.IsTimeExpired(startTime);
        return false;
    }

    public int getDealPrice() {
        return dealPrice;
    }

    public String getRemainingDetailedEndStartTime() {
        // Counts down to endTime only, whatever the launch type.
        return DateUtils.getRemainingDetailedEndTime(endTime);
    }

    public String getFlashSaleRemainingTime() {
        // UPCOMING counts to startTime, CURRENT and EXPIRED both count to endTime, and any other
        // type gives "".
        if (mDealLaunchType.equals(DealLaunchType.UPCOMING))
            return DateUtils.getRemainingStartTimeForFlashSale(startTime);
        else if (mDealLaunchType.equals(DealLaunchType.CURRENT) || mDealLaunchType.equals(DealLaunchType.EXPIRED)) {
            return DateUtils.getRemainingEndTimeForFlashSale(endTime);
        } else
            return "";
    }

    public String getRemainingTimeInHoursOrMinutes() {
        return DateUtils.getRemainingTimeInHoursOrMinutes(endTime);
    }

    public String getDealDesc() {
        return dealDesc;
    }

    public List<ImageProperty> getImagePropertyList() {
        return imagePropertyList;
    }

    public DealLaunchType getDealLaunchType() {
        return mDealLaunchType;
    }

    public void setDealLaunchType(DealLaunchType dealLaunchType) {
        this.mDealLaunchType = dealLaunchType;
    }

}
