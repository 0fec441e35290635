/*
 * Click callback receiving typed data together with the clicked view.
 */
package com.lorretia.ui.callbacks;

import android.view.View;

public interface ICustomClickCallBack<T> {
    void onClicked(T data, View view);
}
