/*
 * Plain in-memory record of a viewed product, built only through its constructor and carrying no
 * Gson bindings. Id, image URL and title have no setters, while MRP, selling price and discount
 * can be changed through setters.
 */
package com.lorretia.entities;

public class RecentViewed {

    private String mProductId;
    private final String mImageUrl;
    private final String mProductTitle;
    private int mMRP;
    private int mSellingPrice;
    private int mDiscount;

    public RecentViewed(String productId, String imageUrl, String productTitle, int MRP,
                        int sellingPrice, int disocunt) {

        this.mProductId = productId;
        this.mImageUrl = imageUrl;
        this.mProductTitle = productTitle;
        this.mMRP = MRP;
        this.mSellingPrice = sellingPrice;
        this.mDiscount = disocunt;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getProductTitle() {
        return mProductTitle;
    }


    public int getSellingPrice() {
        return mSellingPrice;
    }

    public void setSellingPrice(int mSellingPrice) {
        this.mSellingPrice = mSellingPrice;
    }

    /**
     * Returns the MRP passed to the constructor under the name original price; setOriginalPrice
     * writes the same field.
     */
    public int getOriginalPrice() {
        return mMRP;
    }

    public void setOriginalPrice(int mMRP) {
        this.mMRP = mMRP;
    }

    public int getDiscount() {
        return mDiscount;
    }

    public void setDiscount(int mDiscount) {
        this.mDiscount = mDiscount;
    }
}
