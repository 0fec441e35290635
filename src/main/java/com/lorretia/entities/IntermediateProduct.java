package com.lorretia.entities;

import com.lorretia.common.PromoType;

import java.util.ArrayList;
import java.util.List;

/**
 * What a screen already knows about a product, used to fill the product page before the full
 * details arrive. Callers often set only title, price and category; everything else keeps an
 * empty default, with the deal properties as an empty object and the launch type RELEASED.
 */
public class IntermediateProduct {

    private String mProductTitle = "";

    /**
     * Null until set, which tells the gallery there is no image to load.
     */
    private String mProductImageUrl;

    private int mProductMrp;

    private int mProductPrice;

    /**
     * Discount percentage as text, e.g. "15".
     */
    private String mDiscount = "";

    private String mCategoryId = "";

    private String mCuponCode = "";

    private String mRemainTime = "";

    private boolean mDealTimeBoxed;

    /**
     * Launch type name, converted by getProductLaunchType.
     */
    private String mProductLaunchType = ProductlaunchData.ProductLaunchType.RELEASED.name();

    private String mProductLaunchMessage = "";

    private ProductDealProperties mDealProperties = new ProductDealProperties();

    private PromoType mPromoType = PromoType.NOT_PROMO;

    private String mPromoCode = "";

    private String mSortFieldKey = "";

    private List<Filter> mFilterList = new ArrayList<>();

    private String mTypeFilter = "";

    private String mSuggestedKeyword = "";

    private float mRating;

    public String getProductTitle() {
        return mProductTitle;
    }

    public void setProductTitle(String productTitle) {
        mProductTitle = productTitle;
    }

    public String getProductImageUrl() {
        return mProductImageUrl;
    }

    public void setProductImageUrl(String productImageUrl) {
        mProductImageUrl = productImageUrl;
    }

    public int getProductMrp() {
        return mProductMrp;
    }

    public void setProductMrp(int productMrp) {
        mProductMrp = productMrp;
    }

    public int getProductPrice() {
        return mProductPrice;
    }

    public void setProductPrice(int productPrice) {
        mProductPrice = productPrice;
    }

    public String getDiscount() {
        return mDiscount;
    }

    public void setDiscount(String discount) {
        mDiscount = discount;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public void setCuponCode(String cuponCode) {
        mCuponCode = cuponCode;
    }

    public void setRemainTime(String remainTime) {
        mRemainTime = remainTime;
    }

    public void setDealTimeBoxed(boolean dealTimeBoxed) {
        mDealTimeBoxed = dealTimeBoxed;
    }

    /**
     * Matching is exact and case-sensitive, as in ProductlaunchData. Any value other than
     * FORTH_COMING or PRE_ORDER, including null, maps to RELEASED.
     */
    public ProductlaunchData.ProductLaunchType getProductLaunchType() {
        if (ProductlaunchData.ProductLaunchType.FORTH_COMING.name().equals(mProductLaunchType)) {
            return ProductlaunchData.ProductLaunchType.FORTH_COMING;
        } else if (ProductlaunchData.ProductLaunchType.PRE_ORDER.name().equals(mProductLaunchType)) {
            return ProductlaunchData.ProductLaunchType.PRE_ORDER;
        }
        return ProductlaunchData.ProductLaunchType.RELEASED;
    }

    /**
     * Takes the launch type's name().
     */
    public void setProductLaunchType(String productLaunchType) {
        mProductLaunchType = productLaunchType;
    }

    public String getProductLaunchMessage() {
        return mProductLaunchMessage;
    }

    public void setProductLaunchMessage(String productLaunchMessage) {
        mProductLaunchMessage = productLaunchMessage;
    }

    public ProductDealProperties getDealProperties() {
        return mDealProperties;
    }

    public void setDealProperties(ProductDealProperties dealProperties) {
        mDealProperties = dealProperties;
    }

    public void setPromoType(PromoType promoType) {
        mPromoType = promoType;
    }

    public void setPromoCode(String promoCode) {
        mPromoCode = promoCode;
    }

    public void setSortFieldKey(String sortFieldKey) {
        mSortFieldKey = sortFieldKey;
    }

    public void setFilterList(List<Filter> filterList) {
        mFilterList = filterList;
    }

    public void setTypeFilter(String typeFilter) {
        mTypeFilter = typeFilter;
    }

    public void setSuggestedKeyword(String suggestedKeyword) {
        mSuggestedKeyword = suggestedKeyword;
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(float rating) {
        mRating = rating;
    }
}
