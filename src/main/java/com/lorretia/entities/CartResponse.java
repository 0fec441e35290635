package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Server reply carrying the cart. A new instance holds an empty cart and stays NOT_INITIALIZED.
 */
public class CartResponse extends BaseEntity {

    @SerializedName("cart")
    private Cart mCart;

    public CartResponse() {
        super();
        mCart = new Cart();
    }

    /**
     * Wraps a cart received elsewhere. A null or empty error code gives an OKAY response. Any
     * other code becomes the single error, with an empty message, and the status SERVER_ERROR.
     */
    public CartResponse(String errorCode, Cart cart) {
        super();
        mCart = cart;
        if (errorCode == null || errorCode.trim().isEmpty()) {
            setStatus(Status.OKAY);
        } else {
            getErrors().add(new ResponseError(errorCode, ""));
            setStatus(Status.SERVER_ERROR);
        }
    }

    public Cart getCart() {
        return mCart;
    }
}
