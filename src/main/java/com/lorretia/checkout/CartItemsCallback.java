/*
 * Handles the cart-contents response on the UI thread. It stores the cart's items in the activity
 * and then asks the controller for the order, which chains into the activity's checkout callback.
 * A failure dismisses the progress dialog and passes the error to the activity's onFailure.
 */
package com.lorretia.checkout;

import com.lorretia.entities.CartResponse;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.callbacks.ICallback;

class CartItemsCallback implements ICallback<CartResponse, ResponseError> {

    final CheckoutActivity activity;

    CartItemsCallback(CheckoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(final CartResponse response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.mCartItems = response.getCart().getItems();
                activity.mController.getOrder(activity.mCheckoutCallback, false);
            }
        });
    }

    @Override
    public void failure(final ResponseError error) {
        activity.runOnUiThread(() -> {
            activity.mProgressDialog.dismiss();
            activity.onFailure(error);
        });
    }
}
