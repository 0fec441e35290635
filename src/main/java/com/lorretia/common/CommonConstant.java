/*
 * Shared string keys and codes: a submit key, the in-stock filter code and a no-item marker.
 */
package com.lorretia.common;

public class CommonConstant {

    public static final String SUBMIT_SEND_KEY = "submit";
    public static final String IN_STOCK_FILTER_CODE = "SF_INSTCK";
    public static final String PRODUCT_NO_ITEM = "NOITEM";

}
