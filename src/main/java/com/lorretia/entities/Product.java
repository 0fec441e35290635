/*
 * Holds one product as Gson builds it from JSON, with @SerializedName mapping each key to a field
 * and declaration-time defaults (empty strings, empty lists, fresh sub-objects). Most methods are
 * plain accessors. The ones with logic pick which image list to show, cut the video URL down to
 * its last path segment, copy price and stock data from a second Product, and map this product
 * onto an IntermediateProduct. The image-list methods clean the chosen list in place, so the
 * product's own lists lose null and empty entries once one of them has run. isInStock reads the
 * quantity and the stock flag, which updateStockDetails refreshes together.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;
import com.lorretia.common.PromoType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Product extends BaseEntity {

    @SerializedName("categoryId")
    private String mCategoryId = "";
    @SerializedName("productId")
    private String mId = "";
    @SerializedName("productTitle")
    private String mTitle = "";
    @SerializedName("imageUrl")
    private String mImageUrl = "";
    /**
     * Marked deprecated, but still read: when true, getImageUrl and the image-list methods take
     * mobileImageList before any other list.
     */
    @Deprecated
    @SerializedName("mobileImage")
    private boolean mMobileImageAvailable;
    @SerializedName("mobileVideo")
    private boolean mMobileVideoAvailable;
    @SerializedName("discount")
    private int mDiscount;
    @SerializedName("mrp")
    private int mMrp;
    @SerializedName("sellingPrice")
    private int mSellingPrice;
    @SerializedName("shippingInterval")
    private String mShippingInterval;
    @SerializedName("productFreebie")
    private String mFreebie = "";
    @SerializedName("productPageFreebieDetailText")
    private String mFreebieDetailText = "";
    @SerializedName("promoDesc")
    private String mPromoDesc = "";
    @SerializedName("inStock")
    private boolean mInStock;
    private ProductDealProperties mDealProperties = new ProductDealProperties();
    @SerializedName("mComProductLaunchData")
    private ProductlaunchData mLaunchData = new ProductlaunchData();
    @SerializedName("isTsv")
    private boolean mTSV;

    private TvShowProperties mTvShowProperties = new TvShowProperties();
    @SerializedName("videoUrl")
    private String mVideoUrl = "";
    private ImageProperty mImageProperty = new ImageProperty();
    @SerializedName("items")
    private List<ProductItem> mItems = new ArrayList<>();
    @SerializedName("reviewData")
    private RatingAndReviewDetail mReviewAndRatingDetails = new RatingAndReviewDetail();
    @SerializedName("promoCoupon")
    private PromoCoupon mPromoCoupon = new PromoCoupon();
    @SerializedName("taxInfo")
    private TaxDetails mTaxDetails = new TaxDetails();
    @SerializedName("availableQuantity")
    private int mAvailableQuantity;
    @SerializedName("shipmentCharge")
    private int mShippingCharge;
    @SerializedName("description")
    private String mDescriptionHtmlText = "";

    @SerializedName("itemType")
    private String mItemType = "";
    @SerializedName("keyFeatures")
    private String mKeyFeatureHtmlText = "";
    @SerializedName("specifications")
    private String mSpecificationHtmlText = "";
    @SerializedName("sellerCityName")
    private String sellerCity = "";
    @SerializedName("sellerStateName")
    private String sellerState = "";

    @SerializedName("largeImageList")
    private List<String> mLargeImageUrlList = new ArrayList<>();
    @SerializedName("mediumImageList")
    private List<String> mMediumImageUrlList = new ArrayList<>();

    @SerializedName("baseCategory")
    private String mBaseCategory = "";

    @Deprecated
    @SerializedName("mobileImageList")
    private List<String> mobileImageList = new ArrayList<>();

    private List<String> mItemTypeValueList = new ArrayList<>();
    private List<Integer> mItemStockAvailableList = new ArrayList<>();
    @SerializedName("sizeChart")
    private String mSizeChart = "";
    @SerializedName("seller")
    private SellerDetails mSellerDetails = new SellerDetails();

    @SerializedName("tsvInfos")
    private List<TSVInfo> mTvsInfoList = new ArrayList<>();

    @SerializedName("persuasionElements")
    private ProductPersuasionDetail mPersuasionDetail = new ProductPersuasionDetail();
    @SerializedName("metaData")
    private ProductMetaData mMetaData = new ProductMetaData();

    //For the LPG products, it is needed to check if it is LPG
    @SerializedName("isLPG")
    private boolean isLPG = false;
    @SerializedName("membershipText")
    private String membershipText;
    @SerializedName("spotLight1")
    private String spotLight1 = "";
    @SerializedName("spotLight2")
    private String spotLight2 = "";
    @SerializedName("spotLight3")
    private String spotLight3 = "";

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    private int pos = 0;

    public String getMembershipText() {
        return membershipText;
    }

    public String getSpotLight1() {
        return spotLight1;
    }

    public String getSpotLight2() {
        return spotLight2;
    }

    public String getSpotLight3() {
        return spotLight3;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public int getDiscount() {
        return mDiscount;
    }

    public String getId() {
        return mId;
    }

    public int getMrp() {
        return mMrp;
    }

    public int getSellingPrice() {
        return mSellingPrice;
    }

    public String getShippingInterval() {
        return mShippingInterval;
    }

    public boolean isMobileImageAvailable() {
        return mMobileImageAvailable;
    }

    public boolean isMobileVideoAvailable() {
        return mMobileVideoAvailable;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Writes mTitle, the same field that getTitle returns and the productTitle key fills.
     */
    public void setCategoryTitle(String categoryTitle) {
        this.mTitle = categoryTitle;
    }

    public String getPromoDesc() {
        return mPromoDesc;
    }

    /**
     * Trims on each read and leaves the stored value as it was, e.g. a stored " Free bag " is
     * returned as "Free bag".
     */
    public String getFreebie() {
        return mFreebie.trim();
    }

    public void setFreebie(String mFreebie) {
        this.mFreebie = mFreebie;
    }

    public String getFreebieDetailText() {
        return mFreebieDetailText;
    }

    public ProductDealProperties getDealProperties() {
        return mDealProperties;
    }

    public void setDealProperties(ProductDealProperties mDealProperties) {
        this.mDealProperties = mDealProperties;
    }

    public ProductlaunchData getLaunchData() {
        return mLaunchData;
    }

    public TvShowProperties getTvShowProperties() {
        return mTvShowProperties;
    }

    public void setTvShowProperties(TvShowProperties mTvShowProperties) {
        this.mTvShowProperties = mTvShowProperties;
    }

    public boolean isTSV() {
        return mTSV;
    }

    public String getVideoUrl() {
        // Keeps only the text after the last slash. "a/b/clip" gives "clip", and "a/b/" gives "b"
        // because split drops trailing empty strings. "/" splits to a zero-length array, which the
        // length check turns into "".
        String[] videoUrlList = mVideoUrl.split("/");
        return (videoUrlList.length == 0) ? "" : videoUrlList[videoUrlList.length - 1];
    }

    public ImageProperty getImageProperty() {
        return mImageProperty;
    }

    public void setImageProperty(ImageProperty mImageProperty) {
        this.mImageProperty = mImageProperty;
    }

    public List<ProductItem> getItems() {
        return mItems;
    }

    public RatingAndReviewDetail getReviewAndRatingDetails() {
        return mReviewAndRatingDetails;
    }

    public PromoCoupon getPromoCoupon() {
        return mPromoCoupon;
    }

    public void setPromoCoupon(PromoCoupon promoCoupon) {
        this.mPromoCoupon = promoCoupon;
    }


    /**
     * Package-private. Copies the price fields and the TaxDetails reference from another product,
     * so both products then share one TaxDetails object. Stock fields are left alone;
     * updateStockDetails adds those.
     */
    void updateInventoryDetails(Product product) {
        mDiscount = product.getDiscount();
        mMrp = product.getMrp();
        mSellingPrice = product.getSellingPrice();
        mTaxDetails = product.getTaxDetails();
    }

    public TaxDetails getTaxDetails() {
        return mTaxDetails;
    }

    public int getShippingCharge() {
        return mShippingCharge;
    }

    /**
     * This is the inventory copy plus the available quantity and stock flag, which isInStock() reads.
     */
    public void updateStockDetails(Product product) {
        updateInventoryDetails(product);
        mAvailableQuantity = product.getAvailableQuantity();
        mInStock = product.mInStock;
    }

    public String getDescriptionHtmlText() {
        return this.mDescriptionHtmlText;
    }

    public String getItemType() {
        return mItemType;
    }

    public void setItemType(String type) {
        this.mItemType = type;
    }

    public String getKeyFeatureHtmlText() {
        return this.mKeyFeatureHtmlText;
    }

    public String getSpecificationHtmlText() {
        return this.mSpecificationHtmlText;
    }

    public List<String> getLargeImages() {
        return mLargeImageUrlList;
    }

    public List<String> getMediumImages() {
        return mMediumImageUrlList;
    }

    public int getAvailableQuantity() {
        return mAvailableQuantity;
    }

    public String getBaseCategory() {
        return mBaseCategory;
    }

    @Deprecated
    public List<String> getMobileImages() {
        return mobileImageList;
    }

    public List<String> getItemTypeValueList() {
        return (mItemTypeValueList == null) ? new ArrayList<String>() : mItemTypeValueList;
    }

    public void setItemTypeValueList(List<String> valueList) {
        this.mItemTypeValueList = valueList;
    }

    public List<Integer> getItemStockAvailableList() {
        return (mItemStockAvailableList == null) ? new ArrayList<Integer>() : mItemStockAvailableList;
    }

    public void setItemStockAvailableList(List<Integer> atsList) {
        this.mItemStockAvailableList = atsList;
    }

    public void setDescriptionHtmlText(String desc) {
        this.mDescriptionHtmlText = desc;
    }

    public void setSpecificationHtmlText(String specification) {
        this.mSpecificationHtmlText = specification;
    }

    public String getSellerCity() {
        return sellerCity;
    }

    public String getSellerState() {
        return sellerState;
    }

    public String getSizeChart() {
        return this.mSizeChart;
    }

    public SellerDetails getSellerDetails() {
        return mSellerDetails;
    }

    public List<TSVInfo> getTsvInfoList() {
        return (mTvsInfoList == null) ? new ArrayList<TSVInfo>() : mTvsInfoList;
    }

    public ProductPersuasionDetail getPersuasionDetail() {
        return mPersuasionDetail;
    }

    public String getImageUrl() {

        String fullUrl = mImageUrl;
        // Falls back only when the direct URL is empty: first the mobile list if the mobile flag
        // is set, otherwise the first medium image, otherwise the empty string stays. With the
        // flag set, mobileImageList must hold at least one entry or get(0) throws.
        if (fullUrl.isEmpty()) {
            fullUrl = isMobileImageAvailable() ? mobileImageList.get(0) : (!mMediumImageUrlList.isEmpty() ? mMediumImageUrlList.get(0) : fullUrl);
        }
        return fullUrl;
    }

    public ProductMetaData getMetaData() {
        return mMetaData;
    }

    /**
     * Full-screen order is mobile images (each renamed with _2x), then large, then medium, then
     * the single getImageUrl value, which is not cleaned and may be empty.
     */
    public List<String> getFullScreenImages() {

        List<String> imageUrls;
        // The emptiness checks run before cleaning, so a list of only empty strings is still
        // chosen and comes back empty rather than falling through. For example, large [""] with
        // medium ["m.jpg"] returns [].
        if (isMobileImageAvailable()) {
            imageUrls = getDoubleSizedMobileImages(cleanList(getMobileImages()));
        } else if (!getLargeImages().isEmpty()) {
            imageUrls = cleanList(getLargeImages());
        } else if (!getMediumImages().isEmpty()) {
            imageUrls = cleanList(getMediumImages());
        } else {
            imageUrls = new ArrayList<>();
            imageUrls.add(getImageUrl());
        }
        return imageUrls;
    }


    /**
     * Removes every null and every empty string from the given list in place and returns that same
     * list. The getters return the product's own fields, so cleaning also changes the stored
     * lists, and the list passed in must be mutable.
     */
    private List<String> cleanList(List<String> list) {
        list.removeAll(Collections.singleton(null));
        list.removeAll(Collections.singleton(""));
        return list;
    }

    /**
     * Builds and returns a new list; the input list is only read.
     */
    private List<String> getDoubleSizedMobileImages(List<String> mobileImages) {
        List<String> doubleSizedMobileImages = new ArrayList<>();
        for (String mobileImage : mobileImages) {
            // Each entry must contain a dot, or substring throws. The suffix goes before the last
            // dot, e.g. "img.jpg" becomes "img_2x.jpg".
            int lastDot = mobileImage.lastIndexOf('.');
            doubleSizedMobileImages.add(mobileImage.substring(0, lastDot) + "_2x" + mobileImage.substring(lastDot));
        }
        return doubleSizedMobileImages;
    }

    /**
     * Same order as getFullScreenImages but for one variant, and with no image URL fallback: an
     * item with no usable list gives an empty list.
     */
    public List<String> getFullScreenImagesForItem(int index) {
        ProductItem item = getItems().get(index);
        return item.isMobileImageAvailable() ? getDoubleSizedMobileImages(cleanList(item.getMobileImageList()))
                : !item.getLargeImageUrlList().isEmpty() ? cleanList(item.getLargeImageUrlList())
                : !item.getMediumImageUrlList().isEmpty() ? cleanList(item.getMediumImageUrlList()) : new ArrayList<String>();
    }

    
    /**
     * Normal-size order prefers medium over large, the reverse of getFullScreenImages. The last
     * branch wraps getImageUrl in a list and cleans it, so an empty URL yields [] rather than
     * [""].
     */
    public List<String> getNormalImages() {
        if (isMobileImageAvailable()) {
            return cleanList(getMobileImages());
        } else if (!getMediumImages().isEmpty()) {
            return cleanList(getMediumImages());
        } else if (!getLargeImages().isEmpty()) {
            return cleanList(getLargeImages());
        } else {
            List<String> list = new ArrayList<>();
            list.add(getImageUrl());
            return cleanList(list);
        }
    }

    /**
     * Get the gallery images of the item at the given index.
     */
    public List<String> getGalleryImagesForItem(int index) {
        ProductItem item = getItems().get(index);
        if (item.isMobileImageAvailable()) {
            return cleanList(item.getMobileImageList());
        } else if (!item.getMediumImageUrlList().isEmpty()) {
            return cleanList(item.getMediumImageUrlList());
        } else if (!item.getLargeImageUrlList().isEmpty()) {
            return cleanList(item.getLargeImageUrlList());
        } else {
            // Unlike getNormalImages, there is no fallback to the product's image URL here.
            return new ArrayList<>();
        }
    }

    /**
     * toString returns the display value, so string concatenation gives "Colour" rather than
     * "COLOUR". NOITEM's value matches its constant name.
     */
    public enum ProductItemType {
        COLOUR("Colour"),
        SIZE("Size"),
        NOITEM("NOITEM"),
        CUSTOM("Custom");

        String value;

        ProductItemType(String type) {
            this.value = type;
        }

        public String getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return this.value;
        }

    }

    /**
     * Either signal is enough: quantity 0 with the flag true counts as in stock, and so does
     * quantity 3 with the flag false.
     */
    public boolean isInStock() {
        return mAvailableQuantity > 0 || mInStock;
    }

    /**
     * Maps this Product to an IntermediateProduct.
     */
    public IntermediateProduct convertToTempPDPProduct() {
        IntermediateProduct product = new IntermediateProduct();
        product.setProductTitle(getTitle());
        product.setProductImageUrl(getImageUrl());
        product.setProductMrp(getMrp());
        product.setProductPrice(getSellingPrice());
        // The int discount becomes text by concatenation, e.g. 25 becomes "25".
        product.setDiscount(getDiscount() + "");
        product.setCategoryId(getCategoryId());

        product.setCuponCode(getDealProperties().getCouponCode());
        // The remaining time is always measured to the deal's endTime, whatever its launch type.
        product.setRemainTime(getDealProperties().getRemainingDetailedEndStartTime());
        product.setDealTimeBoxed(getDealProperties().isDealTimeBoxed());

        //Setting Launch Data Msg
        product.setProductLaunchType(getLaunchData().getProductLaunchType().name());
        // name() gives the launch type's constant name, not a display string.
        product.setProductLaunchMessage(getLaunchData().getProductLaunchMessage());
        // Passes the same ProductDealProperties object, so a change made through either object is
        // seen by both.
        product.setDealProperties(getDealProperties());

        //default values for the extra fields of the intermediate product
        product.setPromoType(PromoType.NOT_PROMO);
        product.setSortFieldKey("");
        product.setFilterList(new ArrayList<>());
        product.setTypeFilter("");
        product.setSuggestedKeyword("");
        // The rating is read through two nested objects of the review details, which Product
        // creates as a default when the key is absent.
        product.setRating(getReviewAndRatingDetails().getRatingDetails().getRatingValue());
        return product;
    }

    public boolean isLPG() {
        return isLPG;
    }
}
