package com.lorretia.ui.callbacks;

/**
 * Common listener interface used to notify the callers about the result of an asynchronous request.
 */
public interface ICallback<S, F> {
    /**
     * This method will be invoked when a request finishes successfully.
     *
     * @param success result of the request.
     */
    void success(S success);

    /**
     * This method will be invoked when a request fails.
     *
     * @param failure the failure reported by the request.
     */
    void failure(F failure);
}
