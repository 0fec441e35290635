/*
 * Callback reporting a cart item count as an int.
 */
package com.lorretia.ui.callbacks;

public interface ICartCountChangeCallback {
    void cartSize(int count);
}
