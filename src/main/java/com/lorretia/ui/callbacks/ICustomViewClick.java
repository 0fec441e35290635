package com.lorretia.ui.callbacks;

/**
 * Interface definition for a callback to be invoked when a view is clicked.
 */
public interface ICustomViewClick<T> {
    /**
     * Called when a view has been clicked.
     *
     * @param data     The data object.
     * @param position The adapter position.
     */
    void onItemClick(T data, int type, long position);
}
