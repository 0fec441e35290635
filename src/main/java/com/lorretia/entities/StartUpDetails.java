/*
 * Data delivered in the startup response: cart count and amount, categories, promotions, helpline
 * details, saved-card display data, SMS templates, banner, TV channel data, the shop-by grid,
 * merchandise categories, self-service options and help texts. The no-argument constructor, which
 * Gson uses, gives most collections and nested objects empty defaults, but the fancy banner,
 * channel data and merchandise categories start null. The three label getters read fixed keys from
 * the help-text map.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StartUpDetails extends BaseEntity {

    @SerializedName("cartCount")
    private int cartCount;

    @SerializedName("categories")
    private List<Category> categories;

    @SerializedName("promotions")
    private List<Promotion> promotionItems;

    @SerializedName("telephone")
    private CallCenterNO helplineDetails;

    /**
     * Read from "cartAmount" as an int.
     */
    @SerializedName("cartAmount")
    private int cartValue;

    @SerializedName("savedCardDispData")
    private ManageCardDisplayData manageCardDisplayData;

    /**
     * Template strings keyed by name, exactly as the response's "smsTemplate" object maps them.
     */
    @SerializedName("smsTemplate")
    private HashMap<String, String> mSmsTemplate;

    @SerializedName("fancyBanner")
    private FancyBanner fancyBanner;

    @SerializedName("tvChannelsData")
    private TvChannelData channelDataList;

    @SerializedName("shopByGrid")
    private ShopByGrid shopByGrid;

    @SerializedName("merchandiseCategory")
    private List<MerchandiseCategory> merchandiseCategory;

    @SerializedName("selfServiceOptions")
    private List<SelfServiceOptions> selfServiceOptionsList;

    /**
     * Source for getTaxLabel, getShippingChargeLabel and getQRScanHelpText.
     */
    @SerializedName("helpText")
    private HashMap<String, String> mHelpTextMap;

    public StartUpDetails() {
        this.categories = new ArrayList<Category>();
        this.promotionItems = new ArrayList<Promotion>();
        this.manageCardDisplayData = new ManageCardDisplayData();
        this.helplineDetails = new CallCenterNO();
        mSmsTemplate = new HashMap<>();
        this.shopByGrid = new ShopByGrid();
        this.selfServiceOptionsList = new ArrayList<>();
        mHelpTextMap = new HashMap<>();
    }

    /**
     * Leaves the SMS template, shop-by grid, self-service list, fancy banner, channel data and
     * merchandise categories null; the given lists and objects are stored by reference.
     */
    public StartUpDetails(int cartCount, List<Category> categories, List<Promotion> promotionItems,
                          CallCenterNO callCenterNO, int cartValue, ManageCardDisplayData manageCardDisplayData) {
        this.cartCount = cartCount;
        this.categories = categories;
        this.promotionItems = promotionItems;
        this.helplineDetails = callCenterNO;
        this.cartValue = cartValue;
        this.manageCardDisplayData = manageCardDisplayData;
        mHelpTextMap = new HashMap<>();
    }

    public int getCartCount() {
        return cartCount;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Promotion> getPromotions() {
        return promotionItems;
    }

    public CallCenterNO getHelpLineDetails() {
        return helplineDetails;
    }

    public int getCartValue() {
        return this.cartValue;
    }

    public ManageCardDisplayData getManageCardDisplayData() {
        return manageCardDisplayData;
    }

    public HashMap<String, String> getSmsTemplate() {
        return mSmsTemplate;
    }

    public FancyBanner getFancyBanner() {
        return fancyBanner;
    }

    public TvChannelData getChannelDataList() {
        return channelDataList;
    }

    public void setFancyBanner(FancyBanner fancyBanner) {
        this.fancyBanner = fancyBanner;
    }

    public List<MerchandiseCategory> getMerchandiseCategory() {
        return merchandiseCategory;
    }

    public ShopByGrid getShopByGridData() {
        return shopByGrid;
    }

    public void setShopByGrid(ShopByGrid shopByGrid) {
        this.shopByGrid = shopByGrid;
    }

    public void setChannelDataList(TvChannelData channelDataList) {
        this.channelDataList = channelDataList;
    }

    public void setMerchandiseCategory(List<MerchandiseCategory> merchandiseCategory) {
        this.merchandiseCategory = merchandiseCategory;
    }

    public void setPromotionItems(List<Promotion> promotionItems) {
        this.promotionItems = promotionItems;
    }

    public List<SelfServiceOptions> getSelfServiceOptions() {
        return selfServiceOptionsList;
    }

    /**
     * Returns "" when the help-text map is null or empty, but a non-empty map without "taxLabel"
     * gives null, e.g. a map holding only "shippingChargeLabel".
     */
    public String getTaxLabel() {
        if (mHelpTextMap != null && mHelpTextMap.size() > 0) {
            return mHelpTextMap.get("taxLabel");
        } else return "";
    }

    /**
     * Follows the same rule under the key "shippingChargeLabel".
     */
    public String getShippingChargeLabel() {
        if (mHelpTextMap != null && mHelpTextMap.size() > 0) {
            return mHelpTextMap.get("shippingChargeLabel");
        } else return "";
    }

    /**
     * Follows the same rule under the key "qrscanHelpText".
     */
    public String getQRScanHelpText()
    {
        if(mHelpTextMap!=null && mHelpTextMap.size()>0)
        {
            return mHelpTextMap.get("qrscanHelpText");
        }
        else return "";
    }

}
