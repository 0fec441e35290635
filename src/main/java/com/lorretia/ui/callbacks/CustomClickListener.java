/*
 * Turns a plain view click into a typed callback, handing over the data given at construction
 * together with the clicked view.
 */
package com.lorretia.ui.callbacks;

import android.view.View;

public class CustomClickListener<T> implements View.OnClickListener {
    private ICustomClickCallBack<T> callBack;
    private T inputData;

    public CustomClickListener(T inputData, ICustomClickCallBack<T> callBack) {
        this.inputData = inputData;
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        callBack.onClicked(inputData, v);
    }
}
