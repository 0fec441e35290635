package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Number of items in the user's cart.
 */
public class CartCountResponse extends BaseEntity {

    /**
     * -1 when unknown: a failed request or a reply without "cartCount" keeps this default, and
     * callers keep their previous count for a negative value.
     */
    @SerializedName("cartCount")
    private int mCartCount = -1;

    public int getCartCount() {
        return mCartCount;
    }
}
