/*
 * Lists the promotion kinds; FLASHSALE_CATEGORY is marked @Deprecated.
 */
package com.lorretia.common;

public enum PromoType {
    SUPERDEALS, DAILY18, CATEGORY, PRODUCTS, GROUP, CUSTOM, NOT_PROMO, STATIC, FLASHSALE, @Deprecated FLASHSALE_CATEGORY;
}
