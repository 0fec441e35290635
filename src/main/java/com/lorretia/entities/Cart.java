package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;
import com.lorretia.cart.CartItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's cart: its id, items and totals. The item list starts empty and is returned by
 * reference, so callers may sort it in place. Amounts are whole ints and read 0 when absent.
 */
public class Cart implements Serializable {

    @SerializedName("cartId")
    private String mId = "";

    @SerializedName("cartItems")
    private List<CartItem> mItems = new ArrayList<>();

    /**
     * Includes the shipping charges.
     */
    @SerializedName("totalAmount")
    private int mTotalAmount;

    @SerializedName("totalShipmentCharges")
    private int mTotalShippingCharges;

    @SerializedName("taxAmount")
    private int mTaxAmount;

    public String getId() {
        return mId;
    }

    public List<CartItem> getItems() {
        return mItems;
    }

    public int getTotalAmount() {
        return mTotalAmount;
    }

    public int getTotalShippingCharges() {
        return mTotalShippingCharges;
    }

    public int getTaxAmount() {
        return mTaxAmount;
    }
}
