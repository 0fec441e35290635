package com.lorretia.cart;

/**
 * Source of the intent to cart activity
 */
public enum CartStartSource {
    /**
     * Where the cart activity was opened from, one constant per entry point.
     */
    LIST,
    PDP,
    TVLIST,
    TVRECENT,
    TVPDP,
    FLIST,
    FPDP
}
