/*
 * Callback taking one boolean flag for changing a view's visibility.
 */
package com.lorretia.ui.callbacks;

public interface IViewVisibilityCallback {
    void setVisibility(boolean isGoneToVisible);
}
