/*
 * Chooses the list item view type for a promotion configuration and detects whether a filter is
 * the in-stock filter set to true.
 */
package com.lorretia.ui.controllers;

import com.lorretia.common.ListItemViewType;
import com.lorretia.common.PromoType;
import com.lorretia.entities.Filter;
import com.lorretia.entities.PromoConfig;

public class CategoryItemController {

    public ListItemViewType getListViewType(PromoConfig promoConfig, boolean isFromHome) {

        PromoType mPromoType = promoConfig.getType();
        // A parent configuration opened from home is always a group, whatever its promo type.
        if ((promoConfig.isParent()) && isFromHome) {
            return ListItemViewType.VIEW_GROUP;
        } else {
            // Deal-style types become VIEW_DEAL whether or not they are parents. CATEGORY, CUSTOM
            // and STATIC need the parent flag, so a non-parent CATEGORY gives VIEW_NONE.
            if (mPromoType.equals(PromoType.SUPERDEALS) ||
                    mPromoType.equals(PromoType.DAILY18) ||
                    mPromoType.equals(PromoType.PRODUCTS)) {
                return ListItemViewType.VIEW_DEAL;
            } else if ((mPromoType.equals(PromoType.CATEGORY)) && promoConfig.isParent()) {
                    return ListItemViewType.VIEW_CATEGORY_AS_PARENT;
            } else if ((mPromoType.equals(PromoType.CUSTOM)) && promoConfig.isParent()) {
                    return ListItemViewType.VIEW_CUSTOM_AS_PARENT;
            } else if ((mPromoType.equals(PromoType.STATIC)) && promoConfig.isParent()) {
                return ListItemViewType.VIEW_STATIC_AS_PARENT;
            } else {
                return ListItemViewType.VIEW_NONE;
            }
        }
    }

    /**
     * Only the first filter value is checked, case-insensitively, so "TRUE" matches. A filter with
     * no values compares an empty string and returns false.
     */
    public boolean IsInStockFilterSet(Filter filter) {
        String filterCode = filter.getFilterCode();
        String SelectedValue = "";
        if (filter.getFilterValues().size() > 0) {
            SelectedValue = filter.getFilterValues().get(0).values.toString().toLowerCase();
        }
        if (filterCode.equals("SF_INSTCK") && SelectedValue.equals("true")) {
            return true;
        } else {
            return false;
        }
    }
}
