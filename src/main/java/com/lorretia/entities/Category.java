/*
 * Holds one category parsed from JSON by Gson: its level, name, id, display order, lock and menu
 * flags, item count, images, search settings and promotion type. Both constructors start the
 * promotion type at PromoType.NOT_PROMO and create a fresh SearchConfig. The image getters turn a
 * null list into an empty one. The promotion type is kept as the enum's text and turned back into
 * a PromoType on every read, so setPromotionType and getPromotionType must agree on toString
 * values.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;
import com.lorretia.common.PromoType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents complete json object defined for the category.
 */

public class Category extends BaseEntity{

    @SerializedName("images")
    private List<ImageProperty> imageList;

    @SerializedName("imageIcons")
    private List<ImageIconProperty> imageIconList;

    @SerializedName("level")
    private int level;

    @SerializedName("categoryName")
    private String categoryName;

    @SerializedName("categoryId")
    private String categoryId;

    @SerializedName("displayOrder")
    private int displayOrder;

    @SerializedName("isLocked")
    private boolean isLocked;

    /**
     * The JSON key is "count", but the value is read back through getTotalProductCount.
     */
    @SerializedName("count")
    private int totalItemCount;

    /**
     * With no annotation, Gson maps this under its field name "searchConfig".
     */
    private SearchConfig searchConfig;

    @SerializedName("isHomeViewCat")
    private boolean isHomeViewCategory;

    @SerializedName("isLeftMenu")
    private boolean isLeftMenuCategory;

    /**
     * Holds PromoType text rather than the enum. It starts as the NOT_PROMO text in both
     * constructors, and a JSON value replaces it.
     */
    private String promotionType;

    public Category() {
        categoryId = "";
        categoryName = "";
        imageList = new ArrayList<>();
        searchConfig = new SearchConfig();
        promotionType = PromoType.NOT_PROMO.toString();
    }

    /**
     * Leaves imageList and imageIconList null; the image getters cover that by returning empty
     * lists.
     */
    public Category(int level, String name, String id,
                    int displayOrder, boolean isLocked, int count) {
        categoryName = name;
        categoryId = id;
        this.level = level;
        this.displayOrder = displayOrder;
        this.isLocked = isLocked;
        totalItemCount = count;
        searchConfig = new SearchConfig();
        promotionType = PromoType.NOT_PROMO.toString();
    }

    /**
     * @return category images, or an empty list if there are none.
     */
    public List<ImageProperty> getCategoryImg() {
        // The empty list is new on each call, so items added to it are not kept by the category.
        return imageList == null ? new ArrayList<ImageProperty>() : imageList;
    }

    public List<ImageIconProperty> getDefaultCategoryImg() {
        return imageIconList == null ? new ArrayList<ImageIconProperty>() : imageIconList;
    }

    /**
     * @return {@link Category} level of this category bean class.
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return name of this category.
     */
    public String getCategoryName() {
        return this.categoryName;
    }

    /**
     * @param name set name for current category.
     */
    public void setCategoryName(String name) {
        this.categoryName = name;
    }

    /**
     * @return {@link String} form of category Id.
     */
    public String getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(String id) {
        this.categoryId = id;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * @return will return the total number of products available for
     * the current instance of the category instance.
     */
    public int getTotalProductCount() {
        return totalItemCount;
    }

    public SearchConfig getSearchConfig() {
        return searchConfig;
    }

    public void setSearchConfig(SearchConfig config) {
        searchConfig = config;
    }

    public PromoType getPromotionType() {
        PromoType promoType;
        // Example: stored text equal to PromoType.GROUP.toString() fails the first four tests and
        // returns GROUP; text matching no constant returns NOT_PROMO.
        if(promotionType.equals(PromoType.CATEGORY.toString())) {
            promoType = PromoType.CATEGORY;
        } else if(promotionType.equals(PromoType.SUPERDEALS.toString())) {
            promoType = PromoType.SUPERDEALS;
        } else if(promotionType.equals(PromoType.PRODUCTS.toString())) {
            promoType = PromoType.PRODUCTS;
        } else if(promotionType.equals(PromoType.DAILY18.toString())){
            promoType = PromoType.DAILY18;
        } else if(promotionType.equals(PromoType.GROUP.toString())){
            promoType = PromoType.GROUP;
        } else if(promotionType.equals(PromoType.CUSTOM.toString())){
            promoType = PromoType.CUSTOM;
        } else {
            promoType = PromoType.NOT_PROMO;
            // Fallback for constants not named above: scans every PromoType and keeps the first
            // whose text matches, else NOT_PROMO stays.
            for (PromoType type : PromoType.values()) {
                if (promotionType.equals(type.toString())) {
                    promoType = type;
                    break;
                }
            }
        }
        return promoType;
    }

    public void setPromotionType(PromoType promotionType) {
        // Stores the enum's toString so that getPromotionType's equals checks can map it back.
        this.promotionType = promotionType.toString();
    }

    public boolean isHomeViewCategory() {
        return isHomeViewCategory;
    }

    public boolean isLeftMenuCategory() {
        return isLeftMenuCategory;
    }
}
