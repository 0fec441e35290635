/*
 * Holds the text, identifiers and promo image of one notification and supplies fallbacks between
 * its fields. The constructor fixes the ticker from the message at that moment and sets every id
 * and view field to an empty string. Message and detail stand in for each other when one is empty.
 * The image, summary and start view are filled in later through setters.
 */
package com.lorretia.notifications;

import android.graphics.Bitmap;

public class NotificationContent {

    private String mTitle;
    private String mMessage;
    private String mTicker;
    private String mSummary;
    private String mMessageDetail;
    private String mBadgeCount;
    private String mOrderId;
    private String mPromoCode;
    private String mPromoImageUrl;
    private Bitmap mPromoImage;
    private String mProductId;
    private String mViewName;
    private String mViewValue;

    public NotificationContent(String title, String message) {
        // The short form leaves the summary, detail and badge count empty.
        this(title,message,"","","");
    }

    public NotificationContent(String title, String message, String summary, String messageDetail, String badgeCount) {
        this.mTitle = title;
        this.mMessage = message;
        this.mSummary = summary;
        this.mMessageDetail = messageDetail;
        this.mBadgeCount = badgeCount;

        // Computed once here, so later changes to the content do not alter the ticker.
        this.mTicker = getTrimmedText(100);

        mOrderId = "";
        mPromoCode = "";
        mPromoImageUrl = "";
        mProductId = "";
        mViewName = "";
        mViewValue = "";
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBody() {
        // Falls back to the detail when the message is empty; e.g. message "" with detail "Sale"
        // gives "Sale".
        return (mMessage.length() > 0) ? mMessage : mMessageDetail;
    }

    public String getTicker() {
        return mTicker;
    }

    public String getSummary() {
        // An empty summary shows a fixed brand text instead.
        return (mSummary.length() > 0) ? mSummary : "HomeShop18";
    }

    public void setSummary(String summary) {
        this.mSummary = summary;
    }

    public String getContentInfo() { return mBadgeCount; }

    public String getMessageDetail() { return (mMessageDetail.length() > 0) ? mMessageDetail : mMessage; }

    private String getTrimmedText(int textSize) {

        String text = (mMessage.length() == 0) ? mMessageDetail : mMessage;

        // With textSize 100, a 150-character text keeps its first 100 characters plus " ...", and
        // a 99-character text is unchanged. A text of exactly 100 characters also gains " ...",
        // because the check is strictly less than.
        return (text.length() < textSize) ? text : text.substring(0, textSize) + " ...";
    }

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPromoCode() { return mPromoCode; }

    public void setPromoCode(String mPromoCode) { this.mPromoCode = mPromoCode; }

    /**
     * Trimmed, so a URL of only spaces reads as empty to callers.
     */
    public String getPromoImageUrl() { return mPromoImageUrl.trim(); }

    public void setPromoImageUrl(String mPromoImageUrl) { this.mPromoImageUrl = mPromoImageUrl; }

    public Bitmap getPromoImage() { return mPromoImage; }

    public void setPromoImage(Bitmap promoImage) { this.mPromoImage = promoImage; }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String mProductId) {
        this.mProductId = mProductId;
    }

    /**
     * The start view (home_start_view_name and _value) that a tap on a notification without a
     * screen of its own opens.
     */
    public void setStartView(String viewName, String viewValue) {
        this.mViewName = viewName;
        this.mViewValue = viewValue;
    }

    public String getViewName() {
        return mViewName;
    }

    public String getViewValue() {
        return mViewValue;
    }
}
