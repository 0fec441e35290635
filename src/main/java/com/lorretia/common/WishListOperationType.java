/*
 * Wish list operations: add, remove, moves between list and cart, and share.
 */
package com.lorretia.common;

public enum WishListOperationType {
    ADD, REMOVE, MOVE_TO_CART, MOVE_FROM_CART, SHARE,MOVE_FROM_CART_MULTIPLE
}
