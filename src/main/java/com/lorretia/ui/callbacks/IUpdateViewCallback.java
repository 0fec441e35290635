/*
 * Parameterless callback asking the implementer to refresh its data.
 */
package com.lorretia.ui.callbacks;

public interface IUpdateViewCallback {
    void updateData();
}
