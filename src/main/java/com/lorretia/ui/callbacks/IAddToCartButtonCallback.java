/*
 * Callback receiving a product id and a category id for adding to cart.
 */
package com.lorretia.ui.callbacks;

public interface IAddToCartButtonCallback {
    void getAddCartItem(String productId, String categoryId);
}
