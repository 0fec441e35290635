/*
 * Turns a device shake into a coupon offer. The constructor wires a shake detector to the
 * accelerometer, and registerShakeListener and unRegisterShakeListener attach and detach it. A
 * shake reported with a count above one starts fetchInstaCouponDetails on a background thread
 * while a progress dialog shows. On success the callback fills the coupon's product list from the
 * category cache, fetches any missing products in one request, caches them, stores the coupon code
 * and ids in shared preferences, and then, on the UI thread, hands the coupon to the live TV
 * screen. The isOfferFetching flag blocks further shakes until that UI-thread step finishes on
 * either path.
 */
package com.lorretia.ui.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.lorretia.activity.R;
import com.lorretia.application.ShakeDetector;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.InstaCouponDetails;
import com.lorretia.entities.Product;
import com.lorretia.entities.ResponseError;
import com.lorretia.features.CategoryFeature;
import com.lorretia.features.InstaCouponFeature;
import com.lorretia.storage.database.SharedPreferenceKeyValueTable;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.InstaCouponDialog;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class InstaCouponController {
    Activity mActivity;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;
    private boolean isHomeActivity = false;
    private InstaCouponFeature mInstaCouponFeature = InstaCouponFeature.getInstance();
    private ProgressDialog mProgressDialog;
    private InstaCouponDialog mInstaCouponDialog;
    private ProductController mProductController;
    /**
     * Set before a fetch starts and cleared only inside the callback's UI-thread runnables, so
     * shakes during a fetch are ignored.
     */
    boolean isOfferFetching = false;
    /**
     * Holds the latest successful result; the success runnable reads it again on the UI thread.
     */
    InstaCouponDetails mInstaCouponDetails;

    /**
     * Stores each fetched product under its id in the category cache, so a later coupon naming the
     * same ids finds them there without a request.
     */
    final void saveInstaProductsInCache(List<Product> products) {
        for (Product product : products) {
            CategoryFeature.getInstance().saveProduct(product.getId(), product);
        }
    }

    /**
     * Constructor
     */
    public InstaCouponController(Activity activity) {
        mActivity = activity;
        // Created once and reused for every fetch; it is not cancelable.
        mProgressDialog = new ProgressDialog(mActivity, mActivity.getString(R.string.insta_coupon_progress_msg), false);
        mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector();
        // The detector's count is forwarded unchanged; the threshold is applied in
        // handleShakeEvent.
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                handleShakeEvent(count);
            }
        });
    }

    /**
     * Register accelerometer sensor listener
     */
    public void registerShakeListener() {
        // The same detector instance is the listener here and in unRegisterShakeListener, so the
        // two calls must be paired.
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
    }


    /**
     * Unregister accelerometer sensor listener
     */
    public void unRegisterShakeListener() {
        mSensorManager.unregisterListener(mShakeDetector);
    }

    /**
     * Handle shake event
     */
    private void handleShakeEvent(int count) {
        // A count of 1 is ignored, so it takes at least two shakes to start a fetch.
        if (!isOfferFetching && count > 1) {
            isOfferFetching = true;
            // Created lazily on the first accepted shake only.
            if(mProductController == null) {
                mProductController = new ProductController();
            }
            fetchInstaCouponDetails(mInstaCouponFetchCallback);
        }
    }

    /**
     * Handles the fetched Insta Coupon details
     */
    private ICallback<InstaCouponDetails, ResponseError> mInstaCouponFetchCallback = new ICallback<InstaCouponDetails, ResponseError>() {
        @Override
        public void success(InstaCouponDetails instaCouponDetails) {
            // Runs on the worker thread started by fetchInstaCouponDetails, so the cache lookups,
            // product request and preference write below all happen off the UI thread.
            mInstaCouponDetails = instaCouponDetails;
            List<String> productIds = mInstaCouponDetails.getProductIds();
            String ids = "";
            for (String productId : productIds) {
                Product cache = CategoryFeature.getInstance().getProductFromCache(productId);
                if (cache != null) {
                    mInstaCouponDetails.addProductInList(cache);
                    continue;
                }
                // Example: ids A, " B" and C with A cached gives A added directly and ids "B-C-".
                ids += productId.trim() + "-";
            }
            if (!TextUtils.isEmpty(ids)) {
                // Drops the trailing dash, so "B-C-" becomes "B-C" for the single product request.
                ids = ids.substring(0, ids.length() - 1);
                // fetchInstaProductDetails never returns null, so an empty response just adds and
                // caches nothing.
                List<Product> products = fetchInstaProductDetails(ids);
                mInstaCouponDetails.addProductsInList(products);
                saveInstaProductsInCache(products);
            }
            // Stores the coupon's full id string, including products that came from the cache.
            saveDataInSharedPreference(instaCouponDetails.getCouponCode(), instaCouponDetails.getProductIdsString());
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgessDialog();
                    showLiveOnTv(mInstaCouponDetails);
                    // The flag is cleared last, after the dialog closes and the live TV screen is
                    // requested.
                    isOfferFetching = false;
                }
            });
        }

        @Override
        public void failure(final ResponseError e) {
            // Overwrites both stored values with empty strings when a fetch fails.
            saveDataInSharedPreference("", "");
            mActivity.runOnUiThread(() -> {
                dismissProgessDialog();
                isOfferFetching = false;
                // ERROR_CALL_PAGE opens the full error screen; any other code, including the empty
                // code built in fetchInstaCouponDetails, shows a toast.
                if (e.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                    ErrorActivity.startErrorActivity(mActivity, e.getErrorMessage());
                } else
                    Utils.showErrorToast(mActivity, e.getErrorMessage());
            });
        }
    };

    /**
     * Fetch Insta Coupon details from server
     */
    public void fetchInstaCouponDetails(final ICallback<InstaCouponDetails, ResponseError> callback) {
        // Closes any coupon dialog still open and shows progress before the request leaves the
        // calling thread.
        dismissInstaCouponDialog();
        mProgressDialog.show();
        new Thread() {
            @Override
            public void run() {
                InstaCouponDetails details = mInstaCouponFeature.fetchInstaCouponDetails();
                // Callbacks run on this background thread; a failure passes the first reported
                // error, or a generic one when the list is null or empty.
                if (details.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(details);
                } else {
                    if (details.getErrors() != null && details.getErrors().size() > 0)
                        callback.failure(details.getErrors().get(0));
                    else
                        callback.failure(new ResponseError("", "Fail to Fetch Offer"));
                }
            }
        }.start();
    }

    /**
     * Fetch products from server
     */
    final List<Product> fetchInstaProductDetails(String ids) {
        // A null or empty response both come back as a new empty list.
        List<Product> responseList = mInstaCouponFeature.fetchInstaProductDetails(ids);
        List<Product> didntGetCache = new ArrayList<>();
        if (responseList != null && responseList.size() > 0) {
            return responseList;
        } else {
            return didntGetCache;
        }
    }

    /**
     * Shows the coupon on the live TV screen
     */
    final void showLiveOnTv(InstaCouponDetails instaCouponDetails) {

        // On the home screen the coupon is handed over directly; otherwise HomeActivity is
        // launched with the coupon and the start view name as extras.
        if (mActivity instanceof HomeActivity) {
            ((HomeActivity) mActivity).startLiveTVInstaCoupon(instaCouponDetails);
        } else {
            try {
                Intent intent = new Intent(mActivity, HomeActivity.class);
                intent.putExtra("insta", instaCouponDetails);
                intent.putExtra("home_start_view_name", "live_on_tv");
                mActivity.startActivity(intent);
            } catch (IllegalStateException e) {
                // If startActivity throws IllegalStateException, the trace is printed and the
                // coupon is not shown.
                e.printStackTrace();
            }

        }
    }

    /**
     * For Dismiss Progress dialog
     */
    final void dismissProgessDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Show Insta Coupon dialog
     */
    public void showInstaCouponDialog(InstaCouponDetails instaCouponDetails) {

        // Keeps the reference so fetchInstaCouponDetails and onDestroy can dismiss the dialog.
        mInstaCouponDialog = new InstaCouponDialog(mActivity, instaCouponDetails);
        mInstaCouponDialog.showDialog();
    }

    /**
     * Dismiss Insta Coupon dialog
     */
    private void dismissInstaCouponDialog() {
        if (mInstaCouponDialog != null)
            mInstaCouponDialog.dismissDialog();
    }

    /**
     * On Destroy Called
     */
    public void onDestroy() {
        dismissProgessDialog();
        dismissInstaCouponDialog();
    }

    // Save values in shared preferences

    public void saveDataInSharedPreference(String couponCode, String productIdList) {
        // A new table is built on each call, and it writes both keys every time.
        SharedPreferenceKeyValueTable sharedPreferenceKeyValueTable = new SharedPreferenceKeyValueTable(mActivity);
        sharedPreferenceKeyValueTable.put("Coupon_Code_Key", couponCode);
        sharedPreferenceKeyValueTable.put("Product_Ids_Key", productIdList);
    }

}
