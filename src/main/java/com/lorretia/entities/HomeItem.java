/*
 * Holds one entry built in code, with no JSON name annotations: an id, a name, an image, and
 * optional promotion data. The shorter constructors chain to the full one, filling in a default
 * ImageProperty, false for the promotion flag and a new PromoConfig.
 */
package com.lorretia.entities;

public class HomeItem {

    private String mId;

    private String mName;

    private boolean mIsPromotion;

    private final PromoConfig mPromotConfig;

    private ImageProperty mImageProperty;

    public HomeItem(String id, String name) {
        this(id, name, new ImageProperty());
    }

    public HomeItem(String id, String name, ImageProperty imageProperty) {
        this(id, name, imageProperty, false, new PromoConfig());
    }

    public HomeItem(String id, String name, ImageProperty imageProperty,
            boolean isPromotion, PromoConfig promoConfig) {
        this.mId = id;
        this.mName = name;
        this.mImageProperty = imageProperty;
        this.mIsPromotion = isPromotion;
        this.mPromotConfig = promoConfig;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public ImageProperty getImageProperty() {
        return mImageProperty;
    }

    public boolean IsPromotion() {
        return mIsPromotion;
    }

    public PromoConfig getPromoConfig() {
        return mPromotConfig;
    }

    /**
     * Builds a new Promotion from the stored config on every call, whether or not the item is
     * flagged as a promotion.
     */
    public Promotion convertToPromotionItem() {
        return new Promotion(mPromotConfig);
    }
}
