/*
 * Callback with only a success method taking a typed result.
 */
package com.lorretia.ui.callbacks;

public interface ISuccessCallback<T> {
    void success(T success);
}
