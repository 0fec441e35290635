package com.lorretia.ui.callbacks;

/**
 * Callback that, besides the final result, also receives intermediate updates.
 */
public interface IUpdateCallBack<S, F, U> extends ICallback<S, F> {

    /**
     * This method will be invoked when the data is updated.
     */
    void update(U update);
}
