/*
 * Runs order calls to OrderFeature on background threads and reports outcomes through callbacks
 * that are invoked on those threads. The list and item methods need the stored Activity to be an
 * OrdersActivity: they read its cache first and write successful network fetches back to it. Most
 * methods share one failure mapping, in which SERVER_ERROR yields the first error message and
 * other statuses go through UiHelper. Order lists and sub-order status instead treat the no-orders
 * error code as success. The remaining methods check verification, merge a user into an order,
 * email an invoice and request cancellation.
 */
package com.lorretia.ui.controllers;

import android.app.Activity;
import android.text.TextUtils;

import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.MyOrders;
import com.lorretia.entities.Order;
import com.lorretia.entities.OrderCancelRequestResponse;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SubOrderStatus;
import com.lorretia.entities.VerifyOrderData;
import com.lorretia.features.OrderFeature;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.IClickCallback;
import com.lorretia.utils.UiHelper;

import java.util.List;

public class OrderController {
    /**
     * Page size: each network fetch asks for this many orders starting at the requested offset.
     */
    public static final int RESULT_COUNT = 10;
    /**
     * Cast to OrdersActivity by the cache-backed methods, so any other Activity makes those calls
     * throw ClassCastException on the worker thread.
     */
    private final Activity mActivity;
    // server error code meaning there are no orders; treated as success
    private final String NO_ORDERS_ERROR_CODE = "80001";

    public OrderController(Activity activity) {
        mActivity = activity;
    }


    /**
     * Returns the whole cached MyOrders whenever the cache already holds more items than offset;
     * otherwise it fetches RESULT_COUNT orders from offset. For example, with 10 cached items,
     * offset 5 returns the cache, while offset 10 fetches orders from position 10 onward.
     */
    public void getMyOrders(final ICallback<MyOrders, String> orderItemCallback, final int offset) {
        new Thread() {
            @Override
            public void run() {
                MyOrders myCachedOrders = ((OrdersActivity) mActivity).getMyOrders();
                if (myCachedOrders.getOrderItemList().size() > offset) {
                    orderItemCallback.success(myCachedOrders);
                } else {
                    final MyOrders orders = OrderFeature.getOrders(offset, RESULT_COUNT);
                    if (orders.getStatus().equals(BaseEntity.Status.OKAY)) {
                        // The activity stores the fetched page and returns the MyOrders object
                        // that is reported, rather than the fetched page itself.
                        final MyOrders myOrders = ((OrdersActivity) mActivity).setMyOrders(orders);
                        orderItemCallback.success(myOrders);
                    } else {
                        if (orders.getErrors().size() > 0) {
                            ResponseError serverError = orders.getErrors().get(0);
                            if (serverError.getErrorCode().equals(NO_ORDERS_ERROR_CODE)) {
                                // The no-orders code is reported as success with the fetched
                                // object, which is not written to the activity cache.
                                orderItemCallback.success(orders);
                            } else {
                                orderItemCallback.failure(serverError.getErrorMessage());
                            }
                        } else {
                            // Without error entries, the status name is the failure text.
                            orderItemCallback.failure(orders.getStatus().name());
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Fetches a sub-order's status straight from the network with no caching. Its failure
     * handling, including the no-orders code as success, mirrors getMyOrders.
     */
    public void getSubOrderStatus(final ICallback<SubOrderStatus, String> callback, final String id) {
        new Thread() {
            @Override
            public void run() {
                final SubOrderStatus orders = OrderFeature.getSubOrderStatus(id);
                if (orders.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(orders);
                } else {
                    if (orders.getErrors().size() > 0) {
                        ResponseError serverError = orders.getErrors().get(0);
                        if (serverError.getErrorCode().equals(NO_ORDERS_ERROR_CODE)) {
                            callback.success(orders);
                        } else {
                            callback.failure(serverError.getErrorMessage());
                        }
                    } else {
                        callback.failure(orders.getStatus().name());
                    }
                }
            }
        }.start();
    }


    public void getOrderItems(final ICallback<Order, String> orderItemsCallback, final String orderId) {
        new Thread() {
            @Override
            public void run() {
                // A cache hit is decided by the cached Order's status: only OKAY counts, so any
                // other status sends the request to the network.
                Order cachedOrderItems = ((OrdersActivity)mActivity).getOrderItemFromCache(orderId);
                if(cachedOrderItems.getStatus().equals(BaseEntity.Status.OKAY)){
                    orderItemsCallback.success(cachedOrderItems);
                }else {
                    final Order orderItemsFromNetwork = OrderFeature.getOrderItemsFromNetwork(orderId);
                    // Only successful fetches are cached, keyed by orderId, so a later call for
                    // the same id skips the network.
                    if (orderItemsFromNetwork.getStatus().equals(BaseEntity.Status.OKAY)) {
                        ((OrdersActivity) mActivity).setOrderItemsInCache(orderId, orderItemsFromNetwork);
                        orderItemsCallback.success(orderItemsFromNetwork);
                    } else if (orderItemsFromNetwork.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                        List<ResponseError> errors = orderItemsFromNetwork.getErrors();
                        // Stays empty when a server error arrives with no error entries.
                        String errorMsg = "";
                        if (errors.size() > 0) {
                            errorMsg = errors.get(0).getErrorMessage();
                        }
                        orderItemsCallback.failure(errorMsg);
                    } else {
                        // Other failure statuses are converted to text by UiHelper using the enum
                        // name.
                        String errorMsg = UiHelper.convertEntityStatusCodeToMsg(orderItemsFromNetwork.getStatus().name());
                        orderItemsCallback.failure(errorMsg);
                    }

                }
            }
        }.start();
    }

    /**
     * Asks whether order verification is required. The full VerifyOrderData goes to the caller on
     * OKAY, and failures are mapped as in getOrderItems.
     */
    public void checkVerificationRequired(final ICallback<VerifyOrderData, String> checkOrDerVerification) {

        new Thread() {

            @Override
            public void run() {
                VerifyOrderData verifyOrdersResponse = OrderFeature.checkVerificationRequired();
                if (verifyOrdersResponse.getStatus().equals(BaseEntity.Status.OKAY)) {

                    checkOrDerVerification.success(verifyOrdersResponse);

                } else if (verifyOrdersResponse.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    List<ResponseError> errors = verifyOrdersResponse.getErrors();
                    String errorMsg = "";
                    if (errors.size() > 0) {
                        errorMsg = errors.get(0).getErrorMessage();
                    }
                    checkOrDerVerification.failure(errorMsg);
                } else {
                    String errorMsg = UiHelper.convertEntityStatusCodeToMsg(verifyOrdersResponse.getStatus().name());
                    checkOrDerVerification.failure(errorMsg);
                }
            }
        }.start();
    }

    public void verifyAndMergeUser(final ICallback<String, String> verifyMergeCallback, final String customerName, final String orderId) {

        new Thread() {
            @Override
            public void run() {
                // Only the response's merge flag is checked, not its status. Both outcomes pass an
                // empty string, so the caller learns the result only from which callback method
                // runs.
                if (OrderFeature.verifyAndMergeUser(customerName, orderId).getMergeVerifyResponse()) {
                    verifyMergeCallback.success("");
                } else {
                    verifyMergeCallback.failure("");
                }
            }
        }.start();
    }


    /**
     * Every outcome is delivered through the single onClick method, so success text and error text
     * reach the caller the same way.
     */
    public void getEmailInvoiceMessage(final IClickCallback<String> emailInvoiceMessage, final String emailId,
                                       final String subOrderId, final String url) {
        new Thread() {
            @Override
            public void run() {
                GeneralRequestResponse response = OrderFeature.getEmailInvoiceMessage(emailId, subOrderId,url);

                if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
                    String emailInvoiceResponse = response.getResponseStatus();
                    // An OKAY response with empty text invokes no callback at all.
                    if (!TextUtils.isEmpty(emailInvoiceResponse)) {
                        emailInvoiceMessage.onClick(emailInvoiceResponse);
                    }
                } else if (response.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    List<ResponseError> errors = response.getErrors();
                    String errorMsg = "";
                    if (errors.size() > 0) {
                        errorMsg = errors.get(0).getErrorMessage();
                    }
                    emailInvoiceMessage.onClick(errorMsg);
                } else {
                    String errorMsg = UiHelper.convertEntityStatusCodeToMsg(response.getStatus().name());
                    emailInvoiceMessage.onClick(errorMsg);
                }
            }
        }.start();
    }

    /**
     * Submits a cancellation for a sub-order with reason, remarks, phone number and url. The
     * caller gets the full response on OKAY and a message otherwise.
     */
    public void getOrderCancellationStatus(final ICallback<OrderCancelRequestResponse, String> orderCancellationCallback,
                                           final String subOrderId, final String reason, final String additionalRemarks,final String phoneNumber,final String url
    ) {
        new Thread() {
            @Override
            public void run() {
                OrderCancelRequestResponse response = OrderFeature.getOrderCancellationStatus(
                        subOrderId, reason, additionalRemarks,phoneNumber,url);

                if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
                    orderCancellationCallback.success(response);
                } else if (response.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    List<ResponseError> errors = response.getErrors();
                    String errorMsg = "";
                    // Without error entries a server error is reported with an empty message.
                    if (errors.size() > 0) {
                        errorMsg = errors.get(0).getErrorMessage();
                    }
                    orderCancellationCallback.failure(errorMsg);
                } else {
                    String errorMsg = UiHelper.convertEntityStatusCodeToMsg(response.getStatus().name());
                    orderCancellationCallback.failure(errorMsg);
                }
            }
        }.start();

    }

}
