/*
 * Shows the items of a checkout order in a list and lets the user edit or remove each one. On
 * every resume it fetches the order. In quick-buy mode it fetches the order directly; otherwise it
 * loads the cart first, so cart items exist for error processing. The shared order callback then
 * shows errors, fills the list, or finishes when no sub-orders remain. Tapping a row opens
 * EditCheckoutItemDailog, which gets the same controller and order callback. Any change a
 * dismissed dialog reports is remembered so that finish can flag the result.
 */
package com.lorretia.checkout;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorretia.activity.R;
import com.lorretia.cart.CartItem;
import com.lorretia.entities.CartResponse;
import com.lorretia.entities.Order;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.compatibility.FragmentsActivityWithToolBar;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.utils.ErrorUtils;
import com.lorretia.utils.UiHelper;

import java.util.List;

public class CheckoutItemsActivity extends FragmentsActivityWithToolBar {

    ListView mListView;
    CheckoutController mController;
    Order mOrder;
    List<CartItem> mCartItems;
    /**
     * Read once from the is_quick_buy intent extra, defaulting to false; it decides whether resume
     * requests the order directly or loads the cart first.
     */
    boolean isQuickBuy;
    /**
     * Turned into RESULT_ORDER_DIRTY by finish once any edit dialog has reported a change.
     */
    private boolean mOrderChanged;
    /**
     * Shared alert for order errors, kept in a field so displayErrorDialog can check whether it is
     * already showing.
     */
    private CustomAlertDialog mAlertDialog;

    /**
     * Taken from the shipping_address_id intent extra, so it is null when the extra is absent; it
     * is handed to every edit dialog.
     */
    private String mShippingAddressId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareView();
    }

    private void prepareView() {
        setContentView(R.layout.checkout_orders_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(R.drawable.logo_hs18);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        isQuickBuy = getIntent().getBooleanExtra("is_quick_buy", false);

        mAlertDialog = new CustomAlertDialog(this);

        mController = new CheckoutController();
        mShippingAddressId = getIntent().getStringExtra("shipping_address_id");
        mListView = (ListView) findViewById(R.id.lv_checkout_orders);
        mListView.setOnItemClickListener(mItemClickListener);

    }

    @Override
    protected void onResume() {
        // In the cart path the order is requested only from the cart callback, after mCartItems is
        // set, which processErrors depends on.
        if (isQuickBuy)
            mController.getOrder(mCheckoutCallback, false);
        else
            mController.getCartItemList(mCartItemsCallback);
        super.onResume();
    }

    // Home button selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
                break;
        }
        return false;
    }


    ICallback<Order, ResponseError> mCheckoutCallback = new ICallback<Order, ResponseError>() {

        @Override
        public void success(Order data) {
            // Stored before switching threads, so the UI runnable and processErrors read the same
            // order.
            mOrder = data;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Quick buy never loads the cart here, so cart-based error processing runs
                    // only in the cart path.
                    if (!isQuickBuy) {
                        processErrors();
                    }
                    // Errors take priority: the list is left unchanged and only the dialog is
                    // shown. getErrors must not return null, since size is called on it.
                    if (mOrder.getErrors().size() > 0) {
                        displayErrorDialog();

                    } else {
                        if (mOrder.getSubOrdersList() != null && mOrder.getSubOrdersList().size() != 0) {
                            CheckoutItemAdapter adapter = new CheckoutItemAdapter(
                                    CheckoutItemsActivity.this,
                                    mOrder.getSubOrdersList());
                            mListView.setAdapter(adapter);
                        } else {
                            // A missing or empty sub-order list closes the screen with
                            // RESULT_ORDER_DIRTY instead of showing an empty list.
                            setResult(RESULT_ORDER_DIRTY);
                            CheckoutItemsActivity.this.finish();
                        }
                    }

                }
            });

        }

        @Override
        public void failure(ResponseError error) {
            // Failure handling builds dialogs or starts an activity, so it is moved to the UI
            // thread like the success path.
            runOnUiThread(() -> onFailure(error));
        }
    };

    final void processErrors() {
        // Falls back to the controller's synchronous cart list when the cart callback delivered no
        // items; mCartItems must already be non-null, or isEmpty throws.
        if (mCartItems.isEmpty())
            mCartItems = mController.getCartItemList();
        ErrorUtils.processErrors(mOrder.getErrors(), mCartItems);
    }

    private ICallback<CartResponse, ResponseError> mCartItemsCallback = new ICallback<CartResponse, ResponseError>() {

        @Override
        public void success(final CartResponse data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set on the UI thread before the order request starts, so the order
                    // callback's processErrors finds the items.
                    mCartItems = data.getCart().getItems();
                    mController.getOrder(mCheckoutCallback, false);
                }
            });
        }

        @Override
        public void failure(final ResponseError error) {
            runOnUiThread(() -> onFailure(error));

        }
    };

    final void onFailure(ResponseError error) {
        // ERROR_CALL_PAGE errors open the full error screen; any other code shows a dialog.
        // getErrorCode must not be null.
        if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE))
            ErrorActivity.startErrorActivity(this, error.getErrorMessage());
        else {
            // This local dialog shadows the field, so the shared error alert's showing state and
            // listener are left untouched.
            CustomAlertDialog mAlertDialog = new CustomAlertDialog(this);
            String errorMessage = UiHelper.convertEntityStatusCodeToMsg(error
                    .getErrorMessage());
            mAlertDialog.setDialogMessage(errorMessage);
            mAlertDialog.setPositiveButtonListener(mAlertDialog.mDefaultListener);
            mAlertDialog.showDialog();
        }
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // The adapter's rows must be CartItem, or this cast throws. Because the dialog gets
            // the shared controller and mCheckoutCallback, a successful edit refreshes this list
            // through the same success path.
            final EditCheckoutItemDailog dialog = new EditCheckoutItemDailog(
                    CheckoutItemsActivity.this,
                    (CartItem) parent.getAdapter().getItem(position), mController,
                    mCheckoutCallback);
            dialog.setShippingAddressId(mShippingAddressId);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Accumulated on each dismiss, so it stays true once any dismissed dialog
                    // changed an item.
                    mOrderChanged = mOrderChanged || dialog.isItemsChanged();
                }
            });
        }
    };

    final void displayErrorDialog() {
        // Skipped while the alert is showing, so repeated order responses neither stack dialogs
        // nor reset the visible one.
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.setDialogMessage(mOrder.getErrors());
            // A listener set earlier is kept; the default close-on-click listener is installed
            // only when none exists.
            if (mAlertDialog.getPositiveListener() == null) {
                mAlertDialog.setPositiveButtonListener(mDefaultListener);
            }
            mAlertDialog.showDialog();
        }
    }

    private View.OnClickListener mDefaultListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mAlertDialog.dismiss();
        }
    };

    @Override
    public void finish() {
        // Runs on every close path, including back and home, so the flag gathered from dialog
        // dismissals is not lost.
        if (mOrderChanged) {
            setResult(RESULT_ORDER_DIRTY);
        }
        super.finish();
    }

}
