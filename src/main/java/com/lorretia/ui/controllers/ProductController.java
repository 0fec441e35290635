/*
 * Connects product screens to the product and category feature singletons. Most fetch methods
 * start a new background thread, call a feature, and turn the status of the returned entity into
 * one success or failure call on the given callback. These callbacks therefore run on the worker
 * thread, not on the caller's thread. getProductFromCache does its lookup on the calling thread.
 * The remaining helpers forward to a feature without starting a thread.
 */
package com.lorretia.ui.controllers;

import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.PDPPaymentOptions;
import com.lorretia.entities.PaymentOption;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductItem;
import com.lorretia.entities.RecentViewed;
import com.lorretia.entities.ResponseError;
import com.lorretia.features.CategoryFeature;
import com.lorretia.features.ProductFeature;
import com.lorretia.features.ReviewFeature;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.utils.UiHelper;

import java.util.List;

public class ProductController {
    /**
     * Captured once per controller. Payment, stock, notify-me and recently-viewed calls use it.
     * Product detail, cache and stock-update calls go to the category feature instead.
     */
    private ProductFeature mProductFeature = ProductFeature.getInstance();

    public void getPaymentOptions(final ICallback<List<PaymentOption>, String> callback,
                                  final String productId,
                                  final String pinCode) {
        final Thread fetchPaymentOption = new Thread() {
            @Override
            public void run() {
                final PDPPaymentOptions paymentOptions = mProductFeature.getPaymentOptions(productId, pinCode);
                // Any status other than OKAY reports a single-space string, including server
                // errors. The caller gets no detail about why payment options failed.
                if (paymentOptions.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(paymentOptions.getPaymentOptionList());
                } else {
                    callback.failure(" ");
                }
            }
        };
        fetchPaymentOption.start();
    }

    public void getStockInfoForPincode(final ICallback<Product, ResponseError> callback,
                                       final String productId,
                                       final String pincode) {
        final Thread stockInfoThread = new Thread() {
            @Override
            public void run() {
                final Product product = mProductFeature.getStockInfoForPincode(productId, pincode);
                if (product.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(product);
                } else {
                    // The error has an empty code and a message that ends with the pincode, e.g.
                    // "Error while checking delivery status for Pincode 560001". The errors held
                    // by the product are not passed on.
                    callback.failure(new ResponseError("", "Error while checking delivery status for Pincode " + pincode));
                }
            }
        };
        stockInfoThread.start();
    }

    public void processNotifyMeRequest(final ProductItem item,
                                       final String productId,
                                       final ICallback<ProductItem, ResponseError> callback,
                                       final String emailId,
                                       final String userName) {
        final Thread notifyMeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // With no item, the request goes out with an empty item id. On success the null
                // item is then handed back to the callback.
                String itemId = "";
                if (item != null) {
                    itemId = item.getId();
                }
                final GeneralRequestResponse response = mProductFeature.processNotifyMeRequest(productId, itemId, emailId, userName);
                if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(item);
                } else if (response.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    // A SERVER_ERROR status forwards only the first error in the response. Other
                    // non-OKAY statuses get an empty-code error whose message UiHelper maps from
                    // the status name.
                    callback.failure(response.getErrors().get(0));
                } else {
                    callback.failure(new ResponseError("", UiHelper.convertEntityStatusCodeToMsg(response.getStatus().toString())));
                }
            }
        });

        notifyMeThread.start();
    }

    public boolean isItemAlreadyNotified(final String itemId) {
        return mProductFeature.isItemAlreadyNotified(itemId);
    }

    public void getRecentlyViewedProducts(final ICallback<List<RecentViewed>, Void> callback) {
        final Thread recentViewedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<RecentViewed> recentViewedProductda = mProductFeature.getRecentlyViewedProducts();
                // There is no status check here. Whatever list the feature returns goes straight
                // to success, and failure is never called.
                callback.success(recentViewedProductda);
            }
        });
        recentViewedThread.start();
    }

    public void clearProductSessionData(String productId) {
        // Product session data is cleared in the review feature, not in the product feature.
        ReviewFeature.getInstance().clearProductSessionData(productId);
    }

    public void getProductDetailAsync(final ICallback<Product, ResponseError> callback,
                                      final String productId, final String pincode) {
        final Thread productDetailThread = new Thread() {
            @Override
            public void run() {
                final Product product = CategoryFeature.getInstance().getProduct(productId, pincode);
                if (product.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(product);
                } else if (product.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    callback.failure(product.getErrors().get(0));
                } else {
                    // For statuses other than OKAY and SERVER_ERROR, the failure message is just
                    // the enum constant name.
                    callback.failure(new ResponseError("", product.getStatus().name()));
                }
            }
        };
        productDetailThread.start();
    }

    public void getProductFromCache(final ICallback<Product, ResponseError> callback, final String productId) {
        // Runs on the caller's thread, so the callback fires before this method returns. The
        // status handling matches getProductDetailAsync.
        final Product product = CategoryFeature.getInstance().getProductFromCache(productId);
        if (product.getStatus().equals(BaseEntity.Status.OKAY)) {
            callback.success(product);
        } else if (product.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
            callback.failure(product.getErrors().get(0));
        } else {
            callback.failure(new ResponseError("", product.getStatus().name()));
        }
    }

    public void updateStockInfoAsync(final ICallback<Product, ResponseError> callback, final String productId,
                                     final String pincode) {
        final Thread updateStockInfoThread = new Thread() {
            @Override
            public void run() {
                final Product product = CategoryFeature.getInstance().getProductWithUpdatedStock(productId, pincode);
                // Unlike the detail fetch, failure here depends on whether errors exist rather
                // than on SERVER_ERROR. The first error is used when the list is non-null and
                // non-empty. Otherwise an error with an empty code and an empty message is sent.
                if (product.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(product);
                } else if(product.getErrors() != null
                        && product.getErrors().size() > 0){
                    callback.failure(product.getErrors().get(0));
                } else {
                    callback.failure(new ResponseError("",""));
                }
            }
        };
        updateStockInfoThread.start();
    }

    public void saveRecentlyViewedProductInDB(String productId, Product product) {
        // Runs on the caller's thread and passes both the id and the product object to the
        // feature.
        mProductFeature.saveRecentlyViewedProductInDB(productId, product);
    }
}
