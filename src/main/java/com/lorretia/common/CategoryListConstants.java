/*
 * Keys under which filter, type filter and sort settings are sent.
 */
package com.lorretia.common;

public class CategoryListConstants {

    public static final String FILTER_CONFIG_SEND_KEY = "filters";
    public static final String TYPEFILTER_CONFIG_SEND_KEY = "typeFilters";
    public static final String SORT_CONFIG_SEND_KEY = "sortConfig";
}
