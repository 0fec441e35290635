/*
 * Shows the user's cart as a list with tax, shipping, total and savings lines, and starts checkout
 * from it. Cart results arrive through CartController callbacks. Each callback moves to the UI
 * thread and acts only while the fragment is attached and visible; handleCartResponse then stores
 * the cart, redraws through updateView and opens the out-of-stock dialog. onResume runs
 * refreshCartView, which puts back views hidden by an earlier onFailure and fetches the cart
 * again. Checkout goes through login when needed, then an order request whose errors, missing
 * address or sub-orders decide between the dialog, the address picker and CheckoutActivity.
 * mOosIds and mOosCartItems are rebuilt on each response, and the dialog buttons read them only
 * when clicked.
 */
package com.lorretia.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.address.AddressListActivity;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.checkout.CheckoutActivity;
import com.lorretia.checkout.CheckoutController;
import com.lorretia.entities.Cart;
import com.lorretia.entities.CartResponse;
import com.lorretia.entities.IntermediateProduct;
import com.lorretia.entities.Order;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.WishListItem;
import com.lorretia.storage.database.SharedPreferenceKeyValueTable;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.adapters.CategoryItemAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.IUpdateViewCallback;
import com.lorretia.ui.compatibility.FragmentsActivityWithToolBar;
import com.lorretia.ui.components.OOSDialog;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.ui.controllers.PromotionController;
import com.lorretia.ui.controllers.WishListController;
import com.lorretia.ui.fragments.BaseHomeFragment;
import com.lorretia.utils.ErrorUtils;
import com.lorretia.utils.SessionHelper;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * ShowCart View
 */
public class CartFragment extends BaseHomeFragment {
    /**
     * One dialog is made per view creation and reused for every out-of-stock prompt; onPause
     * closes it if it is open.
     */
    OOSDialog alertDialog;
    ProgressDialog mProgressDialog;
    String mPromoCode;
    /**
     * Static, so it is shared by all instances; each onCreateView sets it to 12dp converted to
     * pixels.
     */
    private static int sPaddingLeft;
    /**
     * Set by showShippingCharges when shipping charges are above zero. updateView reads it and
     * resets it, and while it is set the displayed total leaves out shipping.
     */
    private boolean isCartAmountRecalculated;
    /**
     * Stays empty unless hasInstaProductInCart finds a matching product; it is sent with the cart
     * id and promo code when checkout starts.
     */
    private String mCouponCode = "";
    private ListView mItemsLv;
    private TextView mTotalTv;
    private CartController mCartController;
    private CheckoutController mCheckoutController;
    private PromotionController mPromotionController;
    /**
     * refreshCartView sets this to null until a response arrives, and handleCartResponse sets it
     * from the response. Checkout, login and savings code read it without a null check.
     */
    private Cart mCart;
    private CartListAdapter mCartItemAdapter;
    /**
     * Passed as the second argument of getCart. onAttach, onPause, onFailure and checkout set it
     * to true, and each refreshCartView clears it after issuing its request.
     */
    private boolean mRefreshCartView;
    private RelativeLayout mView;
    private Button mCheckoutButton;
    private View mErrorView;
    private Button mEmptyCartButton;
    private TextView mErrorTv;
    /**
     * Replaced with fresh lists on every cart response and order, so the dialog buttons always act
     * on the latest errors.
     */
    private List<String> mOosIds = new ArrayList<>();
    private ArrayList<CartItem> mOosCartItems = new ArrayList<>();
    private View mTotalAmountView;
    /**
     * Makes the cart-view analytics event fire at most once per fragment instance, however many
     * times the cart is redrawn.
     */
    private boolean mAnalyticsEventSent = false;
    /**
     * Holds the layout children that onFailure took out to show the error view; refreshCartView
     * adds them back and clears the list.
     */
    private List<View> mRemovedViews = new ArrayList<>();

    /**
     * Registered with PromotionController in refreshCartView and removed in onPause. When
     * promotions change, it fetches the cart again on the UI thread with both flags true and draws
     * the result through mResponseCallback.
     */
    private IUpdateViewCallback mUpdateViewCallBack = new IUpdateViewCallback() {
        @Override
        public void updateData() {
            mHomeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCartController.getCart(mResponseCallback, true, true);
                }
            });
        }
    };

    /**
     * Opens HomeActivity with the home fragment named as the start view, for the empty-cart
     * shopping button.
     */
    private View.OnClickListener mStartShoppingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, HomeActivity.class);
            intent.putExtra("home_start_view_name", HomeHelper.FragmentType.HOME.name());
            startActivity(intent);
        }
    };

    /**
     * Builds an IntermediateProduct from the tapped row's category, price and title, so the
     * product page can show them. It then opens that page with the row position and the "CART"
     * source.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CartItem obj = (CartItem) parent.getAdapter().getItem(position);
            IntermediateProduct planProduct = new IntermediateProduct();
            planProduct.setCategoryId(obj.getCategoryId());
            planProduct.setProductPrice(obj.getPrice());
            planProduct.setProductTitle(obj.getTitle());
            mHomeActivity.showPdp(obj.getProductId(), planProduct, position, CategoryItemAdapter.CategoryType.HIDE_LIST_ON_PDP, "CART");
        }
    };

    /**
     * Click listener for checkout button
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.cart_checkout_button) {
                onProceedCheckout();
            }
        }
    };

    /**
     * Checkout callback for error and success
     */
    private ICallback<Order, ResponseError> mCheckoutCallback = new ICallback<Order, ResponseError>() {
        // Result of the order request started by startCheckoutActivity; on success, handleOrder
        // decides the next step.
        @Override
        public void success(final Order order) {
            // Results that arrive after the fragment is detached or hidden are dropped, so no view
            // is touched after it is gone.
            if (getActivity() != null && isVisible()) {
                mHomeActivity.runOnUiThread(() -> {
                    mProgressDialog.dismiss();
                    mProgressDialog.dismiss();
                    handleOrder(order);
                });
            }
        }

        @Override
        public void failure(ResponseError error) {
            if (getActivity() != null && isVisible()) {
                mHomeActivity.runOnUiThread(() -> {
                    mProgressDialog.dismiss();
                    onFailure(error);
                });
            }
        }
    };

    /**
     * Default callback for cart fetches from onResume, promotion updates and an empty order.
     */
    private ICallback<CartResponse, ResponseError> mResponseCallback = new ICallback<CartResponse, ResponseError>() {
        @Override
        public void success(final CartResponse cartResponse) {
            if (getActivity() != null && isVisible()) {
                mHomeActivity.runOnUiThread(() -> {
                    handleCartResponse(cartResponse);
                });
            }
        }

        @Override
        public void failure(final ResponseError error) {
            if (getActivity() != null && isVisible()) {
                mHomeActivity.runOnUiThread(() -> onFailure(error));
            }
        }
    };

    /**
     * Keeps the promo code that startCheckoutActivity and goToCheckoutActivity send. A failure
     * clears it and opens ErrorActivity only for ERROR_CALL_PAGE.
     */
    private ICallback<String, ResponseError> mPromoCodeCallback = new ICallback<String, ResponseError>() {
        @Override
        public void success(final String promoCode) {
            if (getActivity() != null && isVisible()) {
                mHomeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPromoCode = promoCode;
                    }
                });
            }
        }

        @Override
        public void failure(ResponseError error) {
            if (getActivity() != null && isVisible()) {
                mHomeActivity.runOnUiThread(() -> {
                    mPromoCode = "";
                    if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                        ErrorActivity.startErrorActivity(mHomeActivity, error.getErrorMessage());
                    }
                });
            }
        }
    };

    /**
     * Shared by the adapter's item changes, multi-item delete and the wish-list move. It closes
     * both dialogs before redrawing, so a new out-of-stock prompt can open cleanly.
     */
    private ICallback<CartResponse, ResponseError> mUpdateCallback = new ICallback<CartResponse, ResponseError>() {
        @Override
        public void success(final CartResponse cartResponse) {
            if (getActivity() != null && isVisible()) {
                mHomeActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (alertDialog.isShowing())
                            alertDialog.dismiss();
                        if (mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        handleCartResponse(cartResponse);
                        // handleCartResponse may already have opened the dialog for these errors.
                        // handleCartUpdateError then looks at the same list without the
                        // ERROR_CART_UPDATE entries and makes the dialog non-cancelable.
                        final List<ResponseError> oosErrors = cartResponse.getErrors();
                        handleCartUpdateError(oosErrors);
                    }
                });
            }
        }

        @Override
        public void failure(final ResponseError error) {
            if (getActivity() != null && isVisible()) {
                mHomeActivity.runOnUiThread(() -> {
                    if (alertDialog.isShowing())
                        alertDialog.dismiss();
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    onFailure(error);
                });
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity, or this cast throws. Setting the flag here makes the
        // first fetch after attach pass true.
        this.mHomeActivity = (HomeActivity) activity;
        mRefreshCartView = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new layout replaces any earlier one, so mRemovedViews is reset; otherwise old children
        // would be added to the new layout. The error view is inflated unattached and is added
        // only by onFailure.
        sPaddingLeft = UiHelper.dpToPx(12);
        mView = (RelativeLayout) inflater.inflate(R.layout.cart_fragment, container, false);
        mRemovedViews = new ArrayList<>();
        mErrorView = inflater.inflate(R.layout.empty_screen, container, false);
        initViews();
        return mView;
    }

    /**
     * Needs mView and mErrorView already inflated, since every lookup here reads from them.
     */
    private void initViews() {
        mProgressDialog = new ProgressDialog(mHomeActivity, getString(R.string.loading), false);
        mProgressDialog.setCancelable(true);
        mTotalTv = (TextView) mView.findViewById(R.id.total_amount_tv);
        mCheckoutButton = (Button) mView.findViewById(R.id.cart_checkout_button);
        mCheckoutButton.setOnClickListener(mOnClickListener);
        mItemsLv = (ListView) mView.findViewById(R.id.cart_fragment_list);
        mErrorTv = (TextView) mErrorView.findViewById(R.id.tv_empty_screen);
        mTotalAmountView = mView.findViewById(R.id.total_amount_layout);
        mItemsLv.setOnItemClickListener(mItemClickListener);
        alertDialog = new OOSDialog(mHomeActivity);
        mEmptyCartButton = (Button) mView.findViewById(R.id.cart_shopping_button_empty_view);
        mEmptyCartButton.setOnClickListener(mStartShoppingClickListener);
    }

    /**
     * A null cart returns at once, leaving the empty state set by refreshCartView. Otherwise the
     * items are sorted in place before the adapter gets them, and the promo code is requested for
     * the sorted items.
     */
    final void handleCartResponse(CartResponse response) {
        mCart = response.getCart();
        if (mCart == null) {
            return;
        }
        Collections.sort(mCart.getItems());
        updateView();
        mCartController.getPromoCode(mPromoCodeCallback, mCart.getItems());
        mOosIds = new ArrayList<>();
        mOosCartItems = new ArrayList<>();
        // Runs before the message is built, so the joined text uses the messages as rewritten by
        // ErrorUtils. It also fills the freshly created id and item lists that the dialog buttons
        // use.
        final List<String> oosProducts = handleCartResponseError(response.getErrors(), mOosIds, mOosCartItems);
        final String errorMsg = getErrorMsgFromList(response.getErrors());
        // getErrorMsgFromList adds ".\n" for each error, so any non-empty error list gives a
        // non-empty message and opens the dialog.
        if (response.getErrors().size() > 0 && errorMsg.length() > 0) {
            alertDialog.setOosItems(oosProducts);
            alertDialog.show();
            // Listeners are set on every response, so a click always uses the latest mOosCartItems
            // and mOosIds fields.
            alertDialog.setWLButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveFromCartMultipleToWishList(mOosCartItems);
                }
            });
            alertDialog.setRemoveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCartController.deleteMultipleItems(mUpdateCallback, mOosIds);
                }
            });
        }
    }

    /**
     * Updates the cart badge count and its listeners, feeds the adapter, and toggles the empty
     * state before filling the tax, shipping and total views.
     */
    private void updateView() {
        if (mCart == null) {
            changeViewIfEmpty();
            return;
        }
        mCartController.setCartCount(mCart.getItems().size());
        mCartController.fireCartSizeChangeListener();
        mCartItemAdapter.setCartItemList(mCart.getItems());
        changeViewIfEmpty();
        updateTaxView();
        // Must run before the total is set, because it sets isCartAmountRecalculated. Example:
        // total 1200 with shipping 50 shows 1150 when charges apply, and 1200 otherwise.
        showShippingCharges();
        if (isCartAmountRecalculated) {
            isCartAmountRecalculated = false;
            int amount = mCart.getTotalAmount() - mCart.getTotalShippingCharges();
            mTotalTv.setText(String.valueOf(amount));
        } else {
            mTotalTv.setText(String.valueOf(mCart.getTotalAmount()));
        }
        pushEvent();
        updateSavingView();
        UiHelper.getInstance().applyRupeeFontBoldStyle(mTotalTv);
        // Closes the loading dialog opened by refreshCartView or by a wish-list move.
        mProgressDialog.dismiss();
    }

    private void pushEvent() {
        if (!mAnalyticsEventSent) {
            TrackingFeature.getInstance().publishCartView(mCart.getItems());
            mAnalyticsEventSent = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Controllers and the adapter are created here, after onCreateView, so they exist before
        // onResume calls refreshCartView.
        mCartController = new CartController();
        mCheckoutController = new CheckoutController();
        mPromotionController = new PromotionController();
        mCartItemAdapter = new CartListAdapter(getActivity(), mUpdateCallback);
        this.mItemsLv.setAdapter(mCartItemAdapter);
        trackView();
        // Registers the list for a context menu.
        registerForContextMenu(mItemsLv);
    }

    @Override
    public void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen("Cart");
        // Each time the fragment resumes, the cart is fetched again.
        refreshCartView(mResponseCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (alertDialog.isShowing())
            alertDialog.dismiss();
        // Pairs with the registration in refreshCartView, so promotion updates stop while the
        // fragment is paused.
        mPromotionController.removeUpdateViewCallback(mUpdateViewCallBack);
        // The next resume asks for a full refresh.
        mRefreshCartView = true;
    }

    /**
     * Refresh cart view onResume of fragment
     */
    private void refreshCartView(ICallback<CartResponse, ResponseError> callback) {
        // The old cart is cleared and its views are restored from an earlier failure. The total
        // row stays hidden until the response redraws it.
        mCart = null;
        mView.removeView(mErrorView);
        for (View child : mRemovedViews) {
            mView.addView(child);
        }
        mRemovedViews.clear();
        mTotalAmountView.setVisibility(View.GONE);
        // Without an auth code no request is made, and an empty list and the empty-cart view are
        // shown at once.
        if (mCartController.isAuthCodeGenerated()) {
            mProgressDialog.show();
            mCartController.getCart(callback, mRefreshCartView, false);
        } else {
            mProgressDialog.dismiss();
            mCartItemAdapter.setCartItemList(new ArrayList<>());
            changeViewIfEmpty();
        }
        // Later resumes pass false unless something sets the flag to true again.
        mRefreshCartView = false;
        mPromotionController.registerUpdateViewCallback(mUpdateViewCallBack);
    }

    /**
     * Call on proceed on checkout page
     */
    void onProceedCheckout() {
        // Makes the cart refresh fully on return. hasInstaProductInCart runs first so mCouponCode
        // is set before startCheckoutActivity uses it.
        mRefreshCartView = true;
        hasInstaProductInCart();
        if (mCartController.isUserLoggedIn()) {
            GtmTracking.getInstance().logEvent("proceedToCheckout");
            startCheckoutActivity();
        } else {
            startLoginActivity();
        }
    }

    /**
     * start Login Activity when the user is not logged in
     */
    private void startLoginActivity() {
        // Request code 1 is matched in onActivityResult. The cart id goes under the key read from
        // the cart_id string resource, and mCart must be loaded.
        Intent intent = new Intent(mHomeActivity, LoginActivity.class);
        intent.putExtra("started_from_class_key", LoginActivity.STARTED_FROM_CLASS_VALUES.Cart.name());
        intent.putExtra(getString(R.string.cart_id), mCart.getId());
        startActivityForResult(intent, 1);
        UiHelper.showToastMessage(mHomeActivity, getString(R.string.cart_sign_in_help_msg));
    }

    /**
     * Sets the cart id, promo code and coupon code on the controller before getOrder, which reads
     * them. mCart must not be null.
     */
    final void startCheckoutActivity() {
        mProgressDialog.show();
        mCheckoutController.setCartIdAndPromoCode(mCart.getId(), mPromoCode, mCouponCode);
        mCheckoutController.getOrder(mCheckoutCallback, true);
    }

    /**
     * show the show_shipment charges
     */
    private void showShippingCharges() {
        // Called from updateView while the view exists. The shipping state comes from
        // CartController and not from the cart, and it drives the total shown.
        TextView shippingChargesTv = (TextView) getView().findViewById(R.id.tv_cart_shipping_charges);
        if (shippingChargesTv != null) {
            if (mCartController.getShippingCharges() > 0) {
                shippingChargesTv.setText(getString(R.string.shipment_charges_message_cart_page));
                shippingChargesTv.setTextColor(getResources().getColor(R.color.pdp_details_group_text_color));
                isCartAmountRecalculated = true;
            } else {
                shippingChargesTv.setText(mActivity.getString(R.string.free_shipping));
                shippingChargesTv.setTextColor(getResources().getColor(R.color.green_free_text_color));
            }
        }
    }

    private void updateTaxView() {
        try {
            // Any failure while filling the tax line is caught and printed, so a missing view does
            // not stop the redraw. A tax of zero shows the tax-free text.
            TextView taxTv = (TextView) getView().findViewById(R.id.tv_cart_tax_amount);
            if (taxTv != null) {
                if (mCart.getTaxAmount() == 0) {
                    taxTv.setText(getResources().getString(R.string.tax_free));
                } else {
                    taxTv.setText(String.valueOf(mCart.getTaxAmount()));
                    UiHelper.getInstance().applyRupeeFont(taxTv, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Savings compare the list value, quantity times original price, with what the cart charges
     * without shipping. Example: 2 × 500 gives 1000; with a total of 1000 including 50 shipping,
     * the saving shown is 1000 − 950 = 50. Without shipping charges and a total of 950, the saving
     * is also 50.
     */
    private void updateSavingView() {
        int total = 0;
        for (CartItem productsIdObj : mCart.getItems()) {
            total = total + productsIdObj.getQuantity() * productsIdObj.getOrigPrice();
        }

        int totalSaving = 0;
        if (mCartController.getShippingCharges() > 0) {
            int amount = total - (mCart.getTotalAmount() - mCart.getTotalShippingCharges());
            totalSaving = amount;
        } else {
            int amount = total - mCart.getTotalAmount();
            totalSaving = amount;
        }
        try {
            // Zero or negative savings hide the saving row. Exceptions from missing views are
            // caught and printed.
            if (totalSaving > 0) {
                getView().findViewById(R.id.linSaving).setVisibility(View.VISIBLE);
                TextView txtSaving = (TextView) getView().findViewById(R.id.txtSaving);
                String text = "You will save " + totalSaving + " on this order";
                txtSaving.setText(text);
                UiHelper.getInstance().applyRupeeFont(txtSaving, false, 14);
            } else {
                getView().findViewById(R.id.linSaving).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats a null cart and a cart with no items alike as empty. When the fragment has no view,
     * nothing is changed.
     */
    private void changeViewIfEmpty() {
        if (getView() != null && (mCart == null || mCart.getItems().size() == 0)) {
            getView().findViewById(R.id.cart_fragment_list).setVisibility(View.GONE);
            mTotalAmountView.setVisibility(View.GONE);
            mEmptyCartButton.setVisibility(View.VISIBLE);
            mView.findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
        } else if (getView() != null) {
            View view = getView().findViewById(R.id.cart_fragment_list);
            if (view != null)
                view.setVisibility(View.VISIBLE);
            mTotalAmountView.setVisibility(View.VISIBLE);
            mEmptyCartButton.setVisibility(View.GONE);
            if (mView.findViewById(R.id.empty_list) != null)
                mView.findViewById(R.id.empty_list).setVisibility(View.GONE);
        }
    }

    /*    Handle order on checkout with error handling*/
    final void handleOrder(final Order order) {
        // Rebuilds the shared out-of-stock lists from the order errors. ErrorUtils rewrites each
        // shipping or stock error in place and adds its names, ids and items; a plain out-of-stock
        // error makes the dialog non-cancelable.
        mOosIds = new ArrayList<>();
        mOosCartItems = new ArrayList<>();
        final ArrayList<String> oosProducts = new ArrayList<>();
        final ListIterator<ResponseError> iterator = order.getErrors().listIterator();
        while (iterator.hasNext()) {
            ResponseError error = iterator.next();
            if (error.getErrorCode().equalsIgnoreCase(CartErrorConstants.ERROR_NOT_DELIVERABLE_SHIPPING.trim()) ||
                    error.getErrorCode().equalsIgnoreCase(CartErrorConstants.ERROR_OUT_OF_STOCK_SHIPPING.trim()) ||
                    error.getErrorCode().equalsIgnoreCase(CartErrorConstants.ERROR_OUT_OF_STOCK.trim())) {
                iterator.set(ErrorUtils.updateOutOfStockError(error, mCart.getItems(), oosProducts, mOosIds, mOosCartItems));
            }
            if (error.getErrorCode().equalsIgnoreCase(CartErrorConstants.ERROR_OUT_OF_STOCK.trim())) {
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
            }
            // Cart-update errors are rewritten against the current items but add nothing to the
            // out-of-stock lists.
            if (error.getErrorCode().trim().equalsIgnoreCase(ResponseError.ERROR_CART_UPDATE.trim())) {
                iterator.set(ErrorUtils.updateCartError(error, mCart.getItems()));
            }
        }
        if (!order.getErrors().isEmpty()) {
            // Listeners are bound only when the dialog is not already open. The buttons act on
            // mOosIds and mOosCartItems as filled above from the order errors.
            alertDialog.setOosItems(oosProducts);
            if (!alertDialog.isShowing()) {
                alertDialog.show();
                alertDialog.setWLButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveFromCartMultipleToWishList(mOosCartItems);
                    }
                });
                alertDialog.setRemoveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCartController.deleteMultipleItems(mUpdateCallback, mOosIds);
                    }
                });
            }
        } else if (!order.getSubOrdersList().isEmpty()) {
            if (order.getShippingAddress() == null || order.getShippingAddress().getAddressId().equals("") || order.getShippingAddress().getZipCode().equals("")) {
                Intent intent = new Intent(mActivity, AddressListActivity.class);
                intent.putExtra("billing_address", false);
                intent.putExtra("checkout", true);
                startActivityForResult(intent, FragmentsActivityWithToolBar.REQUEST_CODE_ADDRESS);
            } else {
                goToCheckoutActivity();
            }
        } else {
            refreshCartView(mResponseCallback);
        }
    }

    /**
     * Sends the cart id and promo code to CheckoutActivity. The isAdded check skips starting it
     * when the fragment is no longer attached.
     */
    private void goToCheckoutActivity() {
        Intent intent = new Intent(mHomeActivity, CheckoutActivity.class);
        intent.putExtra("cart_id", mCart.getId());
        intent.putExtra("promo_code", mPromoCode);
        if (isAdded()) {
            startActivity(intent);
        }
    }

    /**
     * Checks the session against the error message, then moves every layout child except the error
     * view into mRemovedViews so refreshCartView can restore them. ERROR_CALL_PAGE opens
     * ErrorActivity; other errors are shown as text on the error view.
     */
    final void onFailure(ResponseError error) {
        /// validate the Session
        SessionHelper.validateSession(mHomeActivity, error.getErrorMessage());
        for (int i = 0; i < mView.getChildCount(); i++) {
            if (mView.getChildAt(i) != mErrorView) {
                mRemovedViews.add(mView.getChildAt(i));
            }
        }
        mView.removeAllViews();
        mView.addView(mErrorView);
        mProgressDialog.dismiss();
        if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
            ErrorActivity.startErrorActivity(mHomeActivity, error.getErrorMessage());
        } else {
            mErrorTv.setText(UiHelper.convertEntityStatusCodeToMsg(error.getErrorMessage()));
        }
        mRefreshCartView = true;
    }

    /**
     * Used after login: it redraws the cart and continues checkout only when there are no errors
     * and the item count matches the one seen before login. Example: 3 items before and 4 after
     * keeps the user on the cart.
     */
    private ICallback<CartResponse, ResponseError> getCheckoutCallBack(final int oldCartSize) {
        return new ICallback<CartResponse, ResponseError>() {
            @Override
            public void success(final CartResponse cartResponse) {
                if (getActivity() != null && isVisible()) {
                    mHomeActivity.runOnUiThread(() -> {
                        handleCartResponse(cartResponse);
                        final List<ResponseError> oosErrors = cartResponse.getErrors();
                        if (oosErrors.isEmpty() && cartResponse.getCart() != null && oldCartSize == cartResponse.getCart().getItems().size()) {
                            startCheckoutActivity();
                        }
                    });
                }
            }

            @Override
            public void failure(final ResponseError error) {
                if (getActivity() != null && isVisible()) {
                    mHomeActivity.runOnUiThread(() -> onFailure(error));
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The cart size is read before refreshCartView clears mCart. The flag is then set to
            // true again after refreshCartView cleared it, so the next resume refreshes fully.
            case 1://For Login Activity
                if (resultCode == Activity.RESULT_OK) {
                    refreshCartView(getCheckoutCallBack(mCart.getItems().size()));
                    mRefreshCartView = true;
                }
                break;
            // Checkout continues only when the address screen reports a changed shipping address;
            // other results leave the user on the cart.
            case FragmentsActivityWithToolBar.REQUEST_CODE_ADDRESS:
                if (resultCode == FragmentsActivityWithToolBar.RESULT_SHIPPING_ADDRESS_DIRTY) {
                    goToCheckoutActivity();
                }
        }
    }

    @Override
    public HomeHelper.FragmentType getType() {
        return HomeHelper.FragmentType.CART;
    }

    @Override
    public String getLogTag() {
        return "CART_FRAGMENT";
    }

    @Override
    public String getScreenName() {
        return "CartView";
    }

    /**
     * Out-of-stock prompts after an update ignore ERROR_CART_UPDATE entries, and the dialog cannot
     * be dismissed without choosing an action. Remove shows the loading dialog before deleting,
     * and mUpdateCallback closes it.
     */
    final void handleCartUpdateError(List<ResponseError> updateErrors) {
        if (updateErrors.size() > 0) {
            List<ResponseError> oosUpdatedErrors = new ArrayList<>();
            for (ResponseError responseError : updateErrors) {
                if (!responseError.getErrorCode().equals(ResponseError.ERROR_CART_UPDATE)) {
                    oosUpdatedErrors.add(responseError);
                }
            }

            final String errorMsg = getErrorMsgFromList(oosUpdatedErrors);
            if (oosUpdatedErrors.size() > 0 && errorMsg.length() > 0) {
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                alertDialog.setWLButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveFromCartMultipleToWishList(mOosCartItems);
                    }
                });

                alertDialog.setRemoveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CartFragment.this.mProgressDialog.show();
                        mCartController.deleteMultipleItems(mUpdateCallback, mOosIds);
                    }
                });
            }
        }
    }

    /**
     * Fills the caller's id and item lists through ErrorUtils for out-of-stock errors and returns
     * the product names for the dialog. An error is replaced only when its rewritten message is
     * non-empty, so an empty rewrite keeps the original text.
     */
    private List<String> handleCartResponseError(List<ResponseError> cartErrors, List<String> outOfStockIds, List<CartItem> oosItems) {
        ArrayList<String> oosProductNames = new ArrayList<>();

        final ListIterator<ResponseError> iterator = cartErrors.listIterator();
        while (iterator.hasNext()) {
            ResponseError error = iterator.next();
            if (error.getErrorCode().trim().equalsIgnoreCase(CartErrorConstants.ERROR_OUT_OF_STOCK.trim())) {
                ResponseError tempError = ErrorUtils.updateOutOfStockError(error, mCart.getItems(), oosProductNames, outOfStockIds, oosItems);
                if (tempError.getErrorMessage().length() > 0) {
                    iterator.set(tempError);
                }
            }
            if (error.getErrorCode().trim().equalsIgnoreCase(ResponseError.ERROR_CART_UPDATE.trim())) {
                ResponseError tempError = ErrorUtils.updateCartError(error, mCart.getItems());
                if (tempError.getErrorMessage().length() > 0) {
                    iterator.set(tempError);
                }
            }
        }
        return oosProductNames;
    }

    /**
     * Used to get Error message from list of ResponseError
     */
    public String getErrorMsgFromList(final List<ResponseError> errors) {
        String msg = "";
        for (final ResponseError responseError : errors) {
            msg = msg + responseError.getErrorMessage() + ".\n";
        }
        return msg.split(":").length > 1 ? (msg.split(":")[1].length() > 0 ? msg : msg) : msg;
    }

    /**
     * Turns each cart item into a WishListItem that carries its line item id, and sends all of
     * them in one request. mUpdateCallback closes the loading dialog and redraws the cart with the
     * result.
     */
    public void moveFromCartMultipleToWishList(final List<CartItem> items) {
        mProgressDialog.show();
        final List<WishListItem> wishListItems = new ArrayList<>();
        for (CartItem cartItem : items) {
            WishListItem wishListItem = new WishListItem(cartItem.getProductId(), cartItem.getCartItemId(), cartItem.getTitle(), cartItem.getImageUrl(), cartItem.getPrice());
            wishListItem.setCartLineItemId(cartItem.getLineItemId());
            wishListItems.add(wishListItem);
        }
        new WishListController().moveFromCartMultiple(wishListItems, mUpdateCallback);
    }

    /**
     * Reads the stored product id string and sets mCouponCode to the stored coupon when any cart
     * item's id appears in it; otherwise mCouponCode becomes empty. The match is a substring test
     * on the stored text. An empty store or an empty cart skips the search.
     */
    private boolean hasInstaProductInCart() {
        SharedPreferenceKeyValueTable mDatabase = new SharedPreferenceKeyValueTable(mActivity);
        String productIds = mDatabase.get("Product_Ids_Key");
        boolean isInsta = false;
        if (!TextUtils.isEmpty(productIds) && mCart.getItems().size() > 0) {
            for (CartItem cartItem : mCart.getItems()) {
                if (productIds.contains(cartItem.getProductId())) {
                    isInsta = true;
                    break;
                }
            }
        }

        if (isInsta) {
            mCouponCode = mDatabase.get("Coupon_Code_Key");
        } else {
            mCouponCode = "";
        }
        return isInsta;
    }
}
