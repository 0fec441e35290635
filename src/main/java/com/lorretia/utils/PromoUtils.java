/*
 * Reports whether a promo type is SUPERDEALS, DAILY18, PRODUCTS or FLASHSALE; a null type throws a
 * NullPointerException from the equals call.
 */
package com.lorretia.utils;

import com.lorretia.common.PromoType;

public class PromoUtils {


    public static boolean isPromotionCategoryProduct(PromoType type){
        return type.equals(PromoType.SUPERDEALS)
                ||type.equals(PromoType.DAILY18)
                ||type.equals(PromoType.PRODUCTS)
                ||type.equals(PromoType.FLASHSALE);
    }
}
