/*
 * Distinguishes the product-page recent view from the main recent view.
 */
package com.lorretia.common;

public enum RecentViewType {
    PDP_VIEW, MAIN_VIEW
}
