/*
 * Maps each group kind to an int view value; CATEGORY and BANNER share 2, so getViewValue alone
 * cannot tell those two apart.
 */
package com.lorretia.common;

public enum GroupViewType {
    TITLE(1),
    CATEGORY(2),
    BANNER(2),
    DEAL(3);


    private int viewTypeValue;

    GroupViewType(int viewTypeValue) {
        this.viewTypeValue = viewTypeValue;
    }

    public int getViewValue() {
        return viewTypeValue;
    }
}
