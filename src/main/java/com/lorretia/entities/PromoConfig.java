/*
 * Describes one promotion as read from JSON: its code, title, type, category, time window, images,
 * tracker and display settings. Most string and object fields start with non-null defaults so
 * missing keys do not leave them null. getType turns the stored type string into a PromoType, and
 * the class also records when it was last synced next to a refresh interval in minutes, so callers
 * can decide when to reload it.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;
import com.lorretia.common.PromoType;
import com.lorretia.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PromoConfig implements Cloneable {

    @SerializedName("keyword")
    private String keyword = "";

    @SerializedName("parentPromoCode")
    private String parentPromoCode;

    @SerializedName("promoTitle")
    private String promoTitle = "";

    @SerializedName("promoCode")
    private String promoCode = "";

    @SerializedName("promoType")
    private String promoTypeString = "";

    @SerializedName("categoryId")
    private String categoryId = "";

    @SerializedName("searchConfig")
    private SearchConfig searchConfig = new SearchConfig();

    @SerializedName("startTime")
    private long startTime;

    @SerializedName("endTime")
    private long endTime;

    @SerializedName("images")
    private List<ImageProperty> imageList = new ArrayList<>();

    @SerializedName("offerName")
    private String offerName = "";

    @SerializedName("displayTitle")
    private boolean isDisplayTitle;

    @SerializedName("elementsToShow")
    private int elementsToShow;

    @SerializedName("promoStaticUrl")
    private String pageURL = "";

    @SerializedName("isPromoClickable")
    private boolean ispromoClickable;

    @SerializedName("tracker")
    private PromotionTacker promotionTackers = new PromotionTacker();

    @SerializedName("timeBoxed")
    private boolean isTimeBoxed;

    @SerializedName("parent")
    private boolean isParent;

    @SerializedName("isTSV")
    private boolean isTSV;

    @SerializedName("displayConfig")
    private PromotionDisplayConfig mDisplayConfig = new PromotionDisplayConfig();

    /**
     * Stays REFRESH_INTERVAL_NA (-1) when the JSON has no cacheRefreshTimeInterval key.
     */
    @SerializedName("cacheRefreshTimeInterval")
    private int mRefreshIntervalMins = REFRESH_INTERVAL_NA;

    @SerializedName("webPromoType")
    private String webPromoType = "";

    //Member to hold the time when promo config was last refreshed
    private long mLastSyncTime;

    //Refresh interval value meaning that no interval is set
    public static final int REFRESH_INTERVAL_NA = -1;

    /**
     * Both constructors stamp mLastSyncTime with the current time in milliseconds, so a new
     * instance counts as synced at creation until setmLastSyncTime replaces it. parentPromoCode is
     * set to "" only here; the other constructor leaves it null.
     */
    public PromoConfig() {
        parentPromoCode = "";
        mLastSyncTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Stores type.name() so getType can parse it back with PromoType.valueOf.
     */
    public PromoConfig(String promoCode, String categoryId,
                       String promoTitle, PromoType type, boolean isParent) {
        this.promoCode = promoCode;
        this.categoryId = categoryId;
        this.promoTitle = promoTitle;
        this.promoTypeString = type.name();
        this.isParent = isParent;
        mLastSyncTime = Calendar.getInstance().getTimeInMillis();
    }

    public String getPromoCode() {
        return promoCode ;
    }

    public String getPromoTitle() {
        // The literal text "null" is shown as an empty title.
        return promoTitle.equals("null") ? "" : promoTitle;
    }

    public PromoType getType() {
        // Starts from NOT_PROMO, which is returned when the string is empty or names no constant;
        // valueOf is case-sensitive, so "products" is logged as invalid and yields NOT_PROMO.
        // promoType "PRODUCTS" with promoCode "flashSale" returns FLASHSALE, because the code
        // comparison ignores case.
        PromoType type = PromoType.NOT_PROMO;

        try {

            // An empty string skips parsing, since valueOf("") would throw.
            if(promoTypeString.length() > 0)
                type = PromoType.valueOf(promoTypeString);
        } catch (Exception e) {
            // The exception is caught and logged as a warning, so a bad promoType never escapes
            // this getter.
            e.printStackTrace();
            LogUtil.getInstance().logW("PromoConfig-getPromoType",
                    "Invalid promoType: " + promoTypeString);
        }

        // Flash sale is a promoCode but is not promoType.
        if(promoCode.equalsIgnoreCase(PromoType.FLASHSALE.name()) && type.equals(PromoType.PRODUCTS))
            return PromoType.FLASHSALE;

        return type;
    }

    public boolean isDisplayTitle() {
        return isDisplayTitle;
    }

    public boolean isTimeBoxed() {
        return isTimeBoxed;
    }

    public void setTimeBoxed(boolean isTimeBoxed) {
        this.isTimeBoxed = isTimeBoxed;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getParentPromoCode() {
        return parentPromoCode;
    }

    public List<ImageProperty> getImages() {
        return imageList;
    }

    public String getOfferName() {
        return offerName;
    }

    /**
     * Object.clone makes a shallow copy: searchConfig, the image list, the tracker and the display
     * config are shared with the original, while primitives such as mLastSyncTime are copied.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getCategoryId() {
        return categoryId;
    }

    public SearchConfig getSearchConfig() {
        return searchConfig;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getPageURL() {
        return pageURL;
    }

    public boolean isPromoClickable() {
        return ispromoClickable;
    }

    public boolean isTSV() {
        return isTSV;
    }

    public PromotionTacker getPromotionTacker() {
        return promotionTackers;
    }

    public PromotionDisplayConfig getDisplayConfig() {
        return mDisplayConfig;
    }

    public int getRefreshIntervalMins() {
        return mRefreshIntervalMins;
    }

    public long getLastSyncTime() {
        return mLastSyncTime;
    }

    public void setmLastSyncTime(long mLastSyncTime) {
        this.mLastSyncTime = mLastSyncTime;
    }

    public String getWebPromoType() {
        return webPromoType;
    }

    public int getElementsToShow() {
        return elementsToShow;
    }

}
