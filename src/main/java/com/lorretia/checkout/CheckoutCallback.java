/*
 * Takes an order fetched through CheckoutController and stores it in the activity before switching
 * threads. Then, on the UI thread, it dismisses the progress dialog, runs onOrderContentUpdated,
 * and shows the order's checkout toast at most once per activity instance. Failures dismiss the
 * dialog and go to the activity's onFailure.
 */
package com.lorretia.checkout;

import android.text.TextUtils;

import com.lorretia.entities.Order;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.utils.UiHelper;

class CheckoutCallback implements ICallback<Order, ResponseError> {
    final CheckoutActivity activity;

    CheckoutCallback(CheckoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(final Order order) {
        activity.mOrder = order;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.mProgressDialog.dismiss();
                activity.onOrderContentUpdated();
                if (!activity.isToastMsgShown && !TextUtils.isEmpty(activity.mOrder.getCheckoutToastMsg())) {
                    UiHelper.showToastMessage(activity, activity.mOrder.getCheckoutToastMsg());
                    activity.isToastMsgShown = true;
                }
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
