/*
 * Displays the checkout price summary (discount, tax, shipping, payable total, savings,
 * payment-mode or loyalty discount) and lets the user apply or revert a coupon, either typed or
 * picked from an offers list. prepare must run first because it looks up every view and attaches
 * the listeners; updateView then redraws everything from an Order. Coupon actions go through
 * processCoupon to the controller, and a single shared callback stores the returned order and
 * continues on the UI thread. On success the new order is passed to the parent callback and to the
 * discount observers, and the view is redrawn. The payment-mode discount is kept in discountValue
 * and subtracted from the shown total until it is reset.
 */
package com.lorretia.checkout;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.cart.CartItem;
import com.lorretia.checkout.payment.PaymentConstants;
import com.lorretia.entities.Coupon;
import com.lorretia.entities.Order;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SubOrder;
import com.lorretia.services.StartUpService;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView holder that also serves as a checkout view provider; all its state lives on the
 * instance.
 */
public class CheckoutAmountViewProvider extends RecyclerView.ViewHolder implements CheckoutActivity.ViewProvider {
    /**
     * Declared here but not called anywhere in this class.
     */
    public interface OnAmountUpdatedCallback {
        void onAmountUpdated(int payableAmount, int discount);
    }

    /**
     * Receives each order returned by a successful coupon apply or revert, before this view
     * redraws itself.
     */
    public interface OnOrderUpdateCallback {
        void onOrderUpdate(Order order);
    }

    /**
     * Called once per registered observer with the coupon code from the order's pricing after a
     * successful apply or revert.
     */
    public interface DiscountAppliedObserver {
        void onDiscountApplied(String couponCode);
    }

    private View mView;
    private Order mOrder;
    private Activity mActivity;

    private final String mApply;
    private final String mRevert;
    private final String mEnterValidCoupon;
    private final String mSelectShippingAddress;

    private View mPaymentDiscLl;
    private TextView mDiscountTv;
    private TextView mTaxTv;
    private TextView mAmountTv;
    private TextView mPaymentDiscTv;
    private TextView mPaymentDiscLabelTv;
    private TextView mShippingChargeTv;

    private EditText mCouponEt;
    private Button mApplyButton;

    private ProgressDialog mProgressDialog;
    private ICallback<Order, ResponseError> mProcessCouponCallback;

    /**
     * Mirrors the code shown in the input: the applied coupon when the input is locked, otherwise
     * empty.
     */
    private String mCouponCode;
    /**
     * Last coupon code reported after a successful call; set to empty when a call fails.
     */
    private String mDiscountCode;

    /**
     * Defaults to false and is changed only by updateShippingCheckOutAmount; when true and the
     * order allows a shipping discount, the prepaid prices are used for the total, savings and
     * shipping.
     */
    private boolean isNonCODOrder;

    private CheckoutController mController;

    private OnOrderUpdateCallback mOrderUpdateCallback;
    private List<DiscountAppliedObserver> mDiscountObservers = new ArrayList<>();
    private List<Coupon> couponList = new ArrayList<>();
    private LinearLayout linOffers;
    private int discountValue = 0;

    /**
     * The activity must be a CheckoutActivity, because its coupon list is copied here through a
     * cast; any other activity type throws ClassCastException. The label strings are read once,
     * when the object is built.
     */
    public CheckoutAmountViewProvider(View view, Activity activity, CheckoutController controller, OnOrderUpdateCallback callback) {
        super(view);
        mActivity = activity;
        mView = view;
        mController = controller;
        mApply = this.mActivity.getResources().getString(R.string.apply);
        mRevert = this.mActivity.getResources().getString(R.string.revert);
        mEnterValidCoupon = this.mActivity.getResources().getString(R.string.enter_valid_coupon);
        mSelectShippingAddress = this.mActivity.getResources().getString(R.string.select_shipping_address);
        mOrderUpdateCallback = callback;
        couponList.addAll(((CheckoutActivity) mActivity).getCouponList());
    }

    @Override
    public void prepare() {
        // The payment-discount row starts hidden, and only updateDiscount or updateLoyaltyDiscount
        // show it.
        mPaymentDiscLl = mView.findViewById(R.id.ll_checkout_payment_mode_disc);
        mPaymentDiscLl.setVisibility(View.GONE);
        mDiscountTv = (TextView) mView.findViewById(R.id.checkout_discount_amount_text);
        mCouponEt = (EditText) mView.findViewById(R.id.et_checkout_discount_coupon_input);
        mApplyButton = (Button) mView.findViewById(R.id.buttoncheckout_discount_button);
        mTaxTv = (TextView) mView.findViewById(R.id.tv_checkout_tax_amount);
        linOffers = (LinearLayout) mView.findViewById(R.id.linOffers);
        mAmountTv = (TextView) mView.findViewById(R.id.tv_checkout_payable_amount);
        mShippingChargeTv = (TextView) mView.findViewById(R.id.tv_checkout_shipping_amount);
        // Labels from the cached start-up data replace the layout defaults only when they are
        // non-empty.
        String shippingChargeLabel = StartUpService.getInstance().getCachedData().getStartUpDetails().getShippingChargeLabel();
        String taxLabel = StartUpService.getInstance().getCachedData().getStartUpDetails().getTaxLabel();
        if (!TextUtils.isEmpty(shippingChargeLabel))
            ((TextView) mView.findViewById(R.id.checkout_shipping_charge_label)).setText(shippingChargeLabel);
        if (!TextUtils.isEmpty(taxLabel))
            ((TextView) mView.findViewById(R.id.checkout_tax_amount_label)).setText(taxLabel);
        mPaymentDiscTv = (TextView) mView.findViewById(R.id.tv_checkout_payment_mode_disc);
        mPaymentDiscLabelTv = (TextView) mView.findViewById(R.id.tv_checkout_payment_disc_label);
        mProgressDialog = new ProgressDialog(mActivity, mActivity.getString(R.string.loading), false);
        mCouponEt.setOnEditorActionListener(mEditorActionListener);
        mApplyButton.setOnClickListener(mDiscountClickListener);
        // Apply stays disabled until the input has text; the watcher below turns it on or off
        // after every edit, including edits made by setText.
        mApplyButton.setEnabled(false);
        mCouponEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mApplyButton.setEnabled(true);
                } else {
                    mApplyButton.setEnabled(false);
                }
            }
        });

    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void updateView(Order order) {
        // Order matters: updateDiscountView sets the coupon input before updateCouponView compares
        // offers against it, and updateLoyaltyDiscount runs last, so it decides whether the shared
        // discount row is visible.
        mOrder = order;
        updateDiscountView();
        updateTaxView();
        updateCheckOutAmount();
        updateShippingAmount();
        updateCouponView();
        updateSavingView();
        updateLoyaltyDiscount();
    }

    /**
     * Replaces the stored offers with a copy of the given list and rebuilds the rows. prepare must
     * have run first.
     */
    public void updateCouponList(List<Coupon> couponList) {
        this.couponList.clear();
        this.couponList.addAll(couponList);
        updateCouponView();
    }

    /**
     * Saving is the sum of quantity times original price minus the payable price. For example, two
     * units at 600 with a payable price of 1000 show "You will save 200"; a result of zero or less
     * hides the row.
     */
    private void updateSavingView() {
        int totalPrice = 0;
        for (final SubOrder subOrder : mOrder.getSubOrdersList()) {
            CartItem cartItem = subOrder.getCartItem();
            totalPrice += (cartItem.getQuantity() * cartItem.getOrigPrice());
        }
        int payablePrice = (mOrder.isShippingDiscountApplicable() && isNonCODOrder) ? mOrder.getPricing().getPrepaidShippingDiscountPayblePrice() : mOrder.getPricing().getPayablePrice();
        int savedAmount = totalPrice - payablePrice;
        if (savedAmount > 0) {
            getView().findViewById(R.id.linSaving).setVisibility(View.VISIBLE);
            TextView saving = (TextView) getView().findViewById(R.id.txtSaving);
            saving.setText("You will save " + savedAmount + " on this order");
            UiHelper.getInstance().applyRupeeFont(saving, false, 14);
        } else {
            getView().findViewById(R.id.linSaving).setVisibility(View.GONE);
        }
    }

    private void updateCouponView() {

        // All rows are removed and inflated again on each call, so repeated updates never pile up
        // duplicate offers.
        if (couponList.size() > 0) {
            linOffers.setVisibility(View.VISIBLE);
            linOffers.removeAllViews();
            for (final Coupon c : couponList) {
                final View view = LayoutInflater.from(mActivity).inflate(R.layout.item_coupoun_checkout, null);
                final TextView tvCoupon = (TextView) view.findViewById(R.id.txtCoupon);
                final RadioButton radioButton = (RadioButton) view.findViewById(R.id.btnRg);
                tvCoupon.setText(c.getCouponCode());
                // An offer's radio button is checked when the input text matches its code,
                // ignoring case.
                if (mCouponEt.getText() != null && mCouponEt.getText().toString().equalsIgnoreCase(c.getCouponCode())) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
                // The coupon code is stored as the tag on both the row and its radio button, so
                // either click handler reads it back from the clicked view.
                view.setTag(c.getCouponCode());
                radioButton.setTag(c.getCouponCode());
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String coponCode = v.getTag().toString();
                        mCouponEt.setText(coponCode);
                        // Clicking an offer fills the input and starts processCoupon. If a coupon
                        // is already applied, processCoupon reverts it instead of applying the new
                        // one.
                        mApplyButton.performClick();
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String coponCode = v.getTag().toString();
                        mCouponEt.setText(coponCode);
                        mApplyButton.performClick();
                    }
                });
                linOffers.addView(view);
            }
        } else {
            linOffers.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the payment type changes, to redraw only the total and shipping that depend on
     * the prepaid choice.
     */
    public void updateShippingCheckOutAmount(boolean isNonCODOrder) {
        this.isNonCODOrder = isNonCODOrder;
        updateCheckOutAmount();
        updateShippingAmount();
    }

    private void updateDiscountView() {
        // With loyalty applied, the coupon amount field is blanked and updateLoyaltyDiscount shows
        // the amount in the payment-discount row.
        if (mOrder.getPricing().isLoyaltyApplied()) {
            mDiscountTv.setText("");
        } else {
            mDiscountTv.setText(String.valueOf(mOrder.getPricing().getDiscountAmount()));
            UiHelper.getInstance().applyRupeeFont(mDiscountTv, false);
        }
        // An applied coupon locks the input and turns the button into Revert. setText still fires
        // the watcher, so the button stays enabled.
        if (mOrder.getPricing().isDiscountApplied() && !mOrder.getPricing().isLoyaltyApplied()) {
            mCouponCode = mOrder.getPricing().getDiscountCouponCode();
            mCouponEt.setText(mCouponCode);
            mCouponEt.setEnabled(false);
            mApplyButton.setText(mRevert);
            mDiscountTv.setTextColor(mActivity.getResources().getColor(R.color.hs18_dark_grey));
        } else {
            mCouponCode = "";
            mCouponEt.setEnabled(true);
            // Clearing the input fires the watcher, which disables Apply until the user types
            // again.
            mCouponEt.setText(null);
            mApplyButton.setText(mApply);
        }
    }

    private void updateTaxView() {
        // A tax of exactly zero shows the tax-free text instead of an amount.
        if (mOrder.getPricing().getTotalTax() == 0) {
            mTaxTv.setText(mActivity.getResources().getString(R.string.tax_free));
        } else {
            mTaxTv.setText(String.valueOf(mOrder.getPricing().getTotalTax()));
            UiHelper.getInstance().applyRupeeFont(mTaxTv, false);
        }
    }

    private void updateCheckOutAmount() {
        // The payment-mode discount is subtracted from the payable price. For example, payable
        // 1000 with discountValue 50 shows 950. discountValue keeps the last positive amount
        // passed to updateDiscount, or zero after a non-positive one.
        int payableAmount = (mOrder.isShippingDiscountApplicable() && isNonCODOrder) ? mOrder.getPricing().getPrepaidShippingDiscountPayblePrice() : mOrder.getPricing().getPayablePrice();
        mAmountTv.setText(String.valueOf(payableAmount - discountValue));
        UiHelper.getInstance().applyRupeeFontBoldStyle(mAmountTv);
    }

    /**
     * A positive amount is shown as given, without subtracting discountValue. Zero or less falls
     * back to the computed total; for example, 0 with payable 1000 and discountValue 50 shows 950.
     */
    public void updatePayableAmount(int payableAmount) {
        if (payableAmount > 0) {
            mAmountTv.setText(String.valueOf(payableAmount));
            UiHelper.getInstance().applyRupeeFontBoldStyle(mAmountTv);
        } else {
            updateCheckOutAmount();
        }
    }

    void updateShippingAmount() {
        // Zero or negative charges show the free-shipping text in green; positive charges show the
        // amount in the normal detail colour.
        int shippingCharge = (mOrder.isShippingDiscountApplicable() && isNonCODOrder) ? mOrder.getPrepaidShippingDiscountedAmount() : mOrder.getTotalShipmentCharges();
        if (shippingCharge > 0) {
            mShippingChargeTv.setTextColor(mActivity.getResources().getColor(R.color.pdp_details_group_text_color));
            mShippingChargeTv.setText(String.valueOf(shippingCharge));
            UiHelper.getInstance().applyRupeeFont(mShippingChargeTv, false);
        } else {
            mShippingChargeTv.setText(mActivity.getResources().getString(R.string.free_shipping));
            mShippingChargeTv.setTextColor(mActivity.getResources().getColor(R.color.green_free_text_color));
        }
    }

    public void updateDiscount(int discountAmount, String paymentMode) {
        // Amounts of zero or less hide the row and reset discountValue to zero. paymentMode is
        // dereferenced only for positive amounts, so it must be non-null then.
        if (discountAmount > 0) {
            discountValue = discountAmount;
            mPaymentDiscLl.setVisibility(View.VISIBLE);
            // EMI payments get the EMI label, and every other mode gets the generic payment-mode
            // label.
            if (paymentMode.equals(PaymentConstants.PaymentType.EMI.getValue())) {
                mPaymentDiscLabelTv.setText(mActivity.getResources().getString(R.string.emi_discount_label));
            } else {
                mPaymentDiscLabelTv.setText(mActivity.getResources().getString(R.string.payment_mode_disc));
            }
            mPaymentDiscTv.setText(String.valueOf(discountAmount));
            UiHelper.getInstance().applyRupeeFont(mPaymentDiscTv, false);
        } else {
            discountValue = 0;
            mPaymentDiscLl.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the row and label with updateDiscount; whichever of the two runs last decides the
     * row's visibility and text.
     */
    public void updateLoyaltyDiscount() {
        if (mOrder.getPricing().isLoyaltyApplied()) {
            mPaymentDiscLl.setVisibility(View.VISIBLE);
            mPaymentDiscLabelTv.setText(mActivity.getResources().getString(R.string.loyalty_disc));
            mPaymentDiscTv.setText(String.valueOf(mOrder.getPricing().getDiscountAmount()));
            UiHelper.getInstance().applyRupeeFont(mPaymentDiscTv, false);
        } else {
            mPaymentDiscLl.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mDiscountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            processCoupon();
        }
    };

    /**
     * Reached from both the button and the keyboard Done action. Nothing is sent until the order
     * has a shipping address id. Whether to apply or revert depends on the order's pricing flags,
     * not on the button text, so with loyalty applied the action is always apply.
     */
    private void processCoupon() {
        if (!TextUtils.isEmpty(mOrder.getShippingAddress().getAddressId())) {
            if (mOrder.getPricing().isDiscountApplied() && !mOrder.getPricing().isLoyaltyApplied()) {
                revert();
            } else {
                GtmTracking.getInstance().logEvent("couponApply");
                apply();
            }
        } else {
            showAlert(mSelectShippingAddress);
        }
    }

    private void revert() {
        mProgressDialog.show();
        mProgressDialog.setCancelable(true);
        mController.getOrderItemUndoDiscount(getProcessCouponCallback(), mOrder.getOrderId());
    }

    private void apply() {
        // The input is trimmed, so a code of only spaces shows the invalid-coupon alert rather
        // than making a call.
        String couponCode = mCouponEt.getText().toString().trim();
        if (!TextUtils.isEmpty(couponCode)) {
            mProgressDialog.show();
            mProgressDialog.setCancelable(true);
            mController.getOrderItemAfterDiscount(getProcessCouponCallback(), mOrder.getOrderId(), couponCode);
        } else {
            showAlert(mEnterValidCoupon);
        }
    }

    /**
     * Built lazily and reused for both apply and revert. success stores the order on the calling
     * thread, and both paths then post to the UI thread.
     */
    private ICallback<Order, ResponseError> getProcessCouponCallback() {
        if (mProcessCouponCallback == null) {
            mProcessCouponCallback = new ICallback<Order, ResponseError>() {
                @Override
                public void success(final Order order) {
                    mOrder = order;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onCouponSuccess();
                        }
                    });
                }

                @Override
                public void failure(final ResponseError error) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onCouponFailure(error);
                        }
                    });
                }
            };
        }
        return mProcessCouponCallback;
    }

    /**
     * The parent is updated and the observers are notified before the progress dialog closes; the
     * optional discount message is shown, and then the whole view is redrawn from the new order.
     */
    private void onCouponSuccess() {
        mOrderUpdateCallback.onOrderUpdate(mOrder);
        mDiscountCode = mOrder.getPricing().getDiscountCouponCode();
        notifyDiscountObservers(mDiscountCode);
        mProgressDialog.dismiss();
        if (!TextUtils.isEmpty(mOrder.getOnlineDiscountMessage())) {
            showAlert(mOrder.getOnlineDiscountMessage());
        }
        updateView(mOrder);
    }

    private void onCouponFailure(final ResponseError error) {
        mDiscountCode = "";
        mProgressDialog.dismiss();
        // ERROR_CALL_PAGE opens the full error screen; any other error code is shown in an alert.
        if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
            ErrorActivity.startErrorActivity(mActivity, error.getErrorMessage());
        } else {
            showAlert(error.getErrorMessage());
        }
    }

    private void showAlert(final String errorMessage) {
        CustomAlertDialog alert = new CustomAlertDialog(mActivity);
        alert.setDialogMessage(errorMessage);
        alert.setPositiveButtonListener(alert.mDefaultListener);
        alert.showDialog();
    }

    /**
     * Returning false leaves the editor action unconsumed, so the default handling still runs
     * after processCoupon.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (DeviceUtils.isActionDone(actionId, event)) {
                processCoupon();
            }
            return false;
        }
    };

    /**
     * No duplicate check is made; an observer added twice is notified twice, in the order it was
     * added.
     */
    public void registerDiscountObserver(DiscountAppliedObserver observer) {
        mDiscountObservers.add(observer);
    }

    private void notifyDiscountObservers(final String couponCode) {
        for (DiscountAppliedObserver d : mDiscountObservers) {
            d.onDiscountApplied(couponCode);
        }
    }
}
