package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Server reply carrying the cart. A new instance holds an empty cart and stays NOT_INITIALIZED.
 */
public class CartResponse extends BaseEntity {

    @SerializedName("cart")
    private Cart mCart;

    @SerializedName("hs18_auth_app")
    private String mAuthKey = "";

    public CartResponse() {
        super();
        mCart = new Cart();
    }

    /**
     * Wraps a cart received in another reply (a wishlist move) with that reply's auth key. It
     * carries no errors and stays NOT_INITIALIZED, so a later cart read fetches afresh.
     */
    public CartResponse(String authKey, Cart cart) {
        super();
        mAuthKey = authKey;
        mCart = cart;
    }

    public Cart getCart() {
        return mCart;
    }
}
