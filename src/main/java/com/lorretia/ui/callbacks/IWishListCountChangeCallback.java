/*
 * Callback reporting a wish list count as an int.
 */
package com.lorretia.ui.callbacks;

public interface IWishListCountChangeCallback {
    void wishListSize(int count);
}
