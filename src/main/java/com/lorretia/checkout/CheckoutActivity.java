/*
 * Hosts the checkout flow: it reads the cart id, promo code and quick-buy flag from the launching
 * intent, shows CheckoutFragment, and loads data through CheckoutController. Quick buy fetches the
 * order directly, while a normal checkout fetches cart items first and CartItemsCallback then
 * fetches the order; both paths end in CheckoutCallback, which stores mOrder and calls
 * onOrderContentUpdated. That method finishes the screen, shows the order's errors, or refreshes
 * the visible fragment and requests coupons. Results from child activities repeat the load, except
 * a successful payment, which closes the screen.
 */
package com.lorretia.checkout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.lorretia.activity.R;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.cart.CartItem;
import com.lorretia.entities.CartResponse;
import com.lorretia.entities.Coupon;
import com.lorretia.entities.Order;
import com.lorretia.entities.ResponseError;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.compatibility.FragmentsActivityWithToolBar;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.fragments.CheckoutFragment;
import com.lorretia.ui.fragments.PaymentOptionFragment;
import com.lorretia.utils.ErrorUtils;
import com.lorretia.utils.SessionHelper;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class CheckoutActivity extends AppCompatActivity {
    /**
     * Intent extra keys. This class reads KEY_CART_ID, KEY_PROMO_CODE and KEY_IS_QUICK_BUY, and
     * puts KEY_SHIPPING_ADDRESS_ID and KEY_IS_QUICK_BUY into the order-items intent.
     */
    public static final String KEY_CART_ID = "cart_id";
    public static final String KEY_PROMO_CODE = "promo_code";
    public static final String KEY_DISCOUNT_CODE = "discount_code";
    public static final String KEY_SHIPPING_ADDRESS_ID = "shipping_address_id";
    public static final String KEY_BILLING_ADDRESS = "billing_address";
    public static final String KEY_CHECKOUT = "checkout";
    public static final String KEY_PAYMENT_REQUEST_JSON_STRING = "payment_request_json_string";
    public static final String KEY_SELECTED_PAYMENT_CODE = "selected_payment_code";
    public static final String KEY_SELECTED_PAYMENT_MODE_NAME = "selected_payment_mode_name";
    public static final String KEY_IS_QUICK_BUY = "is_quick_buy";
    private CustomAlertDialog mCustomAlertDialog;

    private String mCartId;
    private String mPromoCode;

    /**
     * Package-private so CartItemsCallback and CheckoutCallback can read and write them directly.
     */
    CheckoutController mController;
    List<CartItem> mCartItems;
    Order mOrder;
    private List<Coupon> couponList;

    /**
     * Set once the order's checkout toast has been shown, so later reloads in this activity
     * instance don't show it again.
     */
    boolean isToastMsgShown;
    /**
     * Once SessionHelper reports an expired session, later failures skip the session check.
     */
    private boolean mSessionExpired;

    private CustomAlertDialog mAlertDialog;
    ProgressDialog mProgressDialog;
    /**
     * Only results under this request code can finish the screen or count toward the customer-care
     * prompt in onActivityResult.
     */
    public static final int REQUEST_CODE_PAYMENT = 1011;
    private View.OnClickListener mDefaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAlertDialog.dismiss();
        }
    };

    /**
     * Number of cancelled payment results. From the second cancellation on, each further one opens
     * the customer-care call dialog.
     */
    private int count = 0;
    /**
     * The coupon list is refilled in place, so the list returned by getCouponList stays the same
     * object; CheckoutFragment is then told on the UI thread.
     */
    private ICallback<List<Coupon>, ResponseError> mDealCallback = new ICallback<List<Coupon>, ResponseError>() {

        @Override
        public void success(List<Coupon> data) {
            couponList.clear();
            couponList.addAll(data);

            CheckoutActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCouponViews();
                }
            });
        }

        @Override
        public void failure(ResponseError error) {
            CheckoutActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    };

    /**
     * Lets the amount row hand back an updated order, which then goes through the same
     * onOrderContentUpdated path as a fetched order.
     */
    private CheckoutAmountViewProvider.OnOrderUpdateCallback mOrderUpdateCallback = new CheckoutAmountViewProvider.OnOrderUpdateCallback() {
        @Override
        public void onOrderUpdate(Order order) {
            mOrder = order;
            onOrderContentUpdated();
        }
    };


    /**
     * Both callbacks are built during field initialisation and keep a reference to this activity.
     */
    ICallback<Order, ResponseError> mCheckoutCallback = new CheckoutCallback(this);
    private ICallback<CartResponse, ResponseError> mCartItemsCallback = new CartItemsCallback(this);

    private boolean isQuickBuy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCartId = getIntent().getStringExtra(KEY_CART_ID);
        mPromoCode = getIntent().getStringExtra(KEY_PROMO_CODE);

        setContentView(R.layout.checkout_activity_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("Checkout");

        mAlertDialog = new CustomAlertDialog(this);

        mCartItems = new ArrayList<>();
        couponList = new ArrayList<>();

        mController = new CheckoutController();
        mController.setCartIdAndPromoCode(mCartId, mPromoCode, "");

        mController.setCartChanged(true);

        mSessionExpired = false;
        TrackingFeature.getInstance().sendViewEvent(this, "CheckoutView");
        // The dialog stays up through the cart fetch, because CartItemsCallback's success doesn't
        // dismiss it; the following order callback does.
        mProgressDialog = new ProgressDialog(this, "Updating...", false);
        mProgressDialog.show();
        isQuickBuy = getIntent().getBooleanExtra(KEY_IS_QUICK_BUY, false);

        // The fragment goes into frame_container, which updateAllViews and updateCouponViews look
        // up by id.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, CheckoutFragment.newInstance(),
                        "CheckoutFrag")
                .commit();

        // Quick buy skips the cart request, so mCartItems stays empty until processErrors falls
        // back to the controller's list.
        if (isQuickBuy) {
            mController.getOrder(mCheckoutCallback, false);
        } else {
            mController.getCartItemList(mCartItemsCallback);
        }
        count = 0;
    }

    public void setAbTitle(String title) {
        this.getSupportActionBar().setTitle(title);
    }

    public CheckoutController getController() {
        return mController;
    }

    public Order getOrder() {
        return mOrder;
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    /**
     * Requires mOrder and its shipping address to be loaded. Returning from this screen triggers a
     * reload through onActivityResult.
     */
    public void goToOrdersScreen() {
        Intent intent = new Intent(CheckoutActivity.this, CheckoutItemsActivity.class);
        intent.putExtra(CheckoutActivity.KEY_SHIPPING_ADDRESS_ID,
                mOrder.getShippingAddress().getAddressId());
        intent.putExtra(KEY_IS_QUICK_BUY, isQuickBuy);
        startActivityForResult(intent, FragmentsActivityWithToolBar.REQUEST_CODE_ORDER_ITEMS);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);

    }

    public String getCartId() {
        return mCartId;
    }

    public boolean isQuickBuy() {
        return isQuickBuy;
    }

    public List<CartItem> getCartItems() {
        return mCartItems;
    }

    public String getShippingAddressId() {
        return mOrder.getShippingAddress().getAddressId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isToastMsgShown = false;
    }

    /**
     * Example: an order with an empty sub-order list closes checkout. With one sub-order and no
     * errors, it refreshes the visible fragment and requests deals for the order's cart id.
     */
    final void onOrderContentUpdated() {
        if (mOrder == null
                || mOrder.getSubOrdersList() == null
                || mOrder.getSubOrdersList().size() == 0) {
            finish();
            return;
        }

        mController.setShippingAddress(mOrder.getShippingAddress());

        processErrors();
        if (mOrder.getErrors().size() > 0) {
            displayErrorDialog();
        } else {
            updateAllViews();
            getDeals(mOrder.getCartId());
        }
    }

    private void getDeals(String cartId) {
        mController.getDeals(mDealCallback, cartId);
    }

    private void processErrors() {
        // If the cart callback left no items (the quick-buy path, or an empty cart), the
        // controller's list is used before errors are matched to items.
        if (mCartItems.isEmpty()) {
            mCartItems = mController.getCartItemList();
        }
        // When ErrorUtils returns true, the shared dialog's positive button closes checkout and
        // the dialog can't be cancelled. displayErrorDialog keeps this listener, because it
        // installs the default listener only when none is set.
        if (ErrorUtils.processErrors(mOrder.getErrors(), mCartItems)) {
            mAlertDialog.setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckoutActivity.this.finish();
                }
            });
            mAlertDialog.setCancelable(false);
            mAlertDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void updateAllViews() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Only these two fragment types are refreshed; any other fragment in the container is left
        // as is.
        if (fragment != null && fragment instanceof CheckoutFragment) {
            ((CheckoutFragment) fragment).onOrderContentUpdated();
        } else if (fragment != null && fragment instanceof PaymentOptionFragment) {
            ((PaymentOptionFragment) fragment).onOrderContentUpdated();
        }
    }

    private void updateCouponViews() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (fragment != null && fragment instanceof CheckoutFragment) {
            ((CheckoutFragment) fragment).onCouponListUpdated();
        }
    }

    /**
     * The dialog is reused, so a new batch of errors that arrives while it is visible is ignored
     * rather than stacked.
     */
    private void displayErrorDialog() {
        if (mAlertDialog.isShowing()) {
            //already displayed Error dialog
            return;
        }
        mAlertDialog.setDialogMessage(mOrder.getErrors());
        if (mAlertDialog.getPositiveListener() == null) {
            mAlertDialog.setPositiveButtonListener(mDefaultListener);
        }
        mAlertDialog.showDialog();
    }

    /**
     * The session check runs first for every failure. ERROR_CALL_PAGE then opens ErrorActivity,
     * and any other code shows a new dialog with the message converted by UiHelper.
     */
    final void onFailure(ResponseError error) {
        if (!mSessionExpired) {
            mSessionExpired = SessionHelper.validateSession(this, error.getErrorMessage());
        }

        if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
            ErrorActivity.startErrorActivity(CheckoutActivity.this, error.getErrorMessage());
        } else {
            CustomAlertDialog dialog = new CustomAlertDialog(this);
            dialog.setDialogMessage(UiHelper.convertEntityStatusCodeToMsg(error.getErrorMessage()));
            dialog.setPositiveButtonListener(dialog.mDefaultListener);
            dialog.showDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, so the toolbar arrow pops fragments the same way the
        // back key does; false is returned in every case.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Fragments on the back stack are popped one at a time before the activity itself closes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        super.onBackPressed();
    }


    public CheckoutAmountViewProvider.OnOrderUpdateCallback getOrderUpdateCallback() {
        return mOrderUpdateCallback;
    }

    public ICallback<Order, ResponseError> getCheckoutCallback() {
        return mCheckoutCallback;
    }

    /**
     * Maps a position to its ViewType and back to the same number; for example, 3 gives
     * BILLING_ADDRESS and then 3.
     */
    public int getViewType(int position) {
        return ViewType.fromValue(position).getPosition();
    }

    /**
     * Row contract: prepare wires the row once, updateView redraws it from an order, and getView
     * returns the row's root view.
     */
    public interface ViewProvider {
        View getView();

        void prepare();

        void updateView(Order order);
    }

    public enum ViewType {
        ORDERS(0), AMOUNT(1), SHIPPING_ADDRESS(2), BILLING_ADDRESS(3), PAYMENT(4), TERMS(5);
        public int position;

        ViewType(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        /**
         * Linear scan over the constants that returns null when no position matches the value.
         */
        public static ViewType fromValue(int value) {
            for (ViewType type : ViewType.values()) {
                if (value == type.getPosition())
                    return type;
            }
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment closes checkout without reloading.
        if (requestCode == REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
            finish();
            return;
        } else if (requestCode == REQUEST_CODE_PAYMENT && resultCode == RESULT_CANCELED) {
            // after repeated payment cancellations, offer a call to customer care
            count = count + 1;
            if (count >= 2)
                callCustomerCare(this);
        }
        // All other results reload, including a cancelled payment and returns from the address or
        // order-items screens, using the same two paths as onCreate.
        if (isQuickBuy) {
            mController.getOrder(mCheckoutCallback, false);
        } else {
            mController.getCartItemList(mCartItemsCallback);
        }
    }

    /**
     * Uses the startup feature's click-to-call number and falls back to the string resource when
     * that number is empty. Cancel goes through negativeListener.
     */
    public void callCustomerCare(Context context) {
        String callNo = StartupFeature.getInstance().getClickToCallNo();
        if (callNo.equals("")) {
            callNo = context.getResources().getString(R.string.support_call_no);
        }
        // A final copy is needed so the anonymous listener below can capture the chosen number.
        final String callNumber = callNo;
        mCustomAlertDialog = new CustomAlertDialog(context);
        mCustomAlertDialog.setDialogMessage(context.getResources()
                .getString(R.string.issue_message) + " " + callNo);
        mCustomAlertDialog.setPositiveButtonText(context.getResources()
                .getString(R.string.call_now));
        mCustomAlertDialog.setNegativeButtonText(context.getResources()
                .getString(R.string.cancel));
        mCustomAlertDialog.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomAlertDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + callNumber));
                // The dialer is started only if some app can handle ACTION_DIAL; otherwise the tap
                // just closes the dialog.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        mCustomAlertDialog.setNegativeButtonListener(negativeListener);
        mCustomAlertDialog.showDialog();
    }

    private View.OnClickListener positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Dismisses whichever dialog callCustomerCare created most recently.
     */
    private View.OnClickListener negativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCustomAlertDialog.dismiss();
        }
    };

}
