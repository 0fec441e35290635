/*
 * Process-wide static registry of wishlist callbacks: add appends, and each notify method calls
 * every registered callback in insertion order on the calling thread. sRequestInProgress is a
 * public flag that WishListController reads before starting a fetch.
 */
package com.lorretia.ui.controllers;

import com.lorretia.entities.ResponseError;
import com.lorretia.entities.WishListResponse;
import com.lorretia.ui.callbacks.ICallback;

import java.util.ArrayList;
import java.util.List;

public class WishlistObserver {

    private static List<ICallback<WishListResponse, ResponseError>> mObservers = new ArrayList<>();
    public static boolean sRequestInProgress;

    public static void add(ICallback<WishListResponse, ResponseError> callback) {
        mObservers.add(callback);
    }

    public static void notifySuccess(WishListResponse response) {

        for (ICallback<WishListResponse, ResponseError> observer : mObservers) {
            observer.success(response);
        }

    }

    public static void notifyFailure(ResponseError error) {
        for (ICallback<WishListResponse, ResponseError> observer : mObservers) {
            observer.failure(error);
        }
    }
}
