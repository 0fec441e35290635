/*
 * Pairs a coupon code and help text with a comma-separated product id string from JSON. It also
 * keeps a separate in-memory list of Product objects that callers add to.
 */
package com.lorretia.entities;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InstaCouponDetails extends BaseEntity {

    @SerializedName("couponCode")
    private String mCouponCode = "";

    @SerializedName("productIds")
    private String mProductIds = "";

    @SerializedName("couponHelpText")
    private String mCouponHelpText = "";

    private List<Product> mInstaProducts = new ArrayList<Product>();

    public InstaCouponDetails() {}

    public String getCouponCode() {
        return mCouponCode;
    }

    public String getCouponHelpText() {
        return mCouponHelpText;
    }

    /**
     * Splits on commas without trimming: "12,34" gives ["12","34"], "12, 34" keeps the leading
     * space, and trailing empty parts are dropped. Empty or null input returns a new modifiable
     * ArrayList, but a split result is fixed-size, so callers must not add to it.
     */
    public List<String> getProductIds() {
        List<String> productIdList = new ArrayList<String>();
        if (!TextUtils.isEmpty(mProductIds)) {
            productIdList = Arrays.asList(mProductIds.split(","));
        }
        return productIdList;
    }

    public String getProductIdsString() {
        return mProductIds;
    }

    public void addProductInList(Product product) {
        mInstaProducts.add(product);
    }

    public void addProductsInList(List<Product> products) {
        mInstaProducts.addAll(products);
    }

    public List<Product> getProductsList() {
        return mInstaProducts;
    }
}
