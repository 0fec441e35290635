/*
 * Shows the payment step of checkout as a two-row RecyclerView, holding the payment choices and
 * the terms, plus a footer amount and a confirm button, all read from the order held by the host
 * CheckoutActivity. onAttach stores the activity, and onCreateView wires the views and calls
 * onOrderContentUpdated. That call builds the adapter once, refreshes the rows and the footer, and
 * sends one checkout-step analytics event. The adapter records each row holder it creates in
 * mViewProviders, keyed by view type, and the confirm flow reads those holders back. Pressing
 * confirm runs a chain of checks (network, cart contents, chosen option and sub-option,
 * unsupported items, terms acceptance) before it builds a PaymentRequest and starts
 * PaymentActivity for a result.
 */
package com.lorretia.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.application.HS18Application;
import com.lorretia.cart.CartItem;
import com.lorretia.checkout.CheckoutActivity;
import com.lorretia.checkout.CheckoutAmountViewProvider;
import com.lorretia.checkout.PaymentViewProvider;
import com.lorretia.checkout.TermsAndPolicyViewProvider;
import com.lorretia.checkout.payment.PaymentActivity;
import com.lorretia.checkout.payment.PaymentConstants;
import com.lorretia.common.NetworkStateManager;
import com.lorretia.entities.Order;
import com.lorretia.entities.PaymentOption;
import com.lorretia.entities.PaymentRequest;
import com.lorretia.entities.SubOrder;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.ui.components.DividerItemDecorations;
import com.lorretia.ui.components.SingleButtonCustomDialog;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PaymentOptionFragment extends Fragment {
    /**
     * Row holders created by the adapter, keyed by the integer view type passed to
     * onCreateViewHolder; updateAllViews and checkForTermsAndPolicy look them up here.
     */
    private SparseArray<CheckoutActivity.ViewProvider> mViewProviders = new SparseArray<CheckoutActivity.ViewProvider>();
    private RecyclerView mContentRv;
    private CheckoutActivity mActivity;
    /**
     * Set only when the PAYMENT row is created and null until then, so the footer and confirm
     * checks test it before use.
     */
    private PaymentViewProvider mPaymentViewProvider;
    private Order mOrder;
    private String mDiscountCode;
    private TextView txtAmount;
    private Button mPaymentButton;
    private ContentListAdapterRV mAdapter;
    /**
     * Guards pushEvent so the checkout-step event is published once per fragment instance,
     * although onOrderContentUpdated can run many times.
     */
    private boolean mAnalyticsEventSent = false;
    LinearLayoutManager mLayoutManager;


    /**
     * Returns a fragment with an empty argument bundle; no values are passed in.
     */
    public static PaymentOptionFragment newInstance() {
        PaymentOptionFragment fragment = new PaymentOptionFragment();

        // Set necessary values to arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ((CheckoutActivity)getActivity()).setAbTitle("Payment Options");
        // The confirm button and the amount-bar text are looked up from this shared checkout
        // layout.
        View view = inflater.inflate(R.layout.fragment_checkout, container, false);
        mContentRv = (RecyclerView) view.findViewById(R.id.rv_checkout_content);
        mPaymentButton = (Button)view.findViewById(R.id.button_checkout_confirm_order);
        txtAmount = (TextView)view.findViewById(R.id.tv_checkout_amount_bar_value);
        mPaymentButton.setOnClickListener(mPaymentClickListener);
        // Fills the content at once; if the activity has no order yet, this returns early and the
        // list stays empty until it is called again.
        onOrderContentUpdated();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen("Payment_option");
    }


    /**
     * Public so the activity can call it when the order changes, and it returns early when the
     * activity's order is null. The adapter, layout manager and divider are created only on the
     * first call, which it detects by the RecyclerView having no adapter. Later calls only notify
     * the adapter, refresh the footer and providers, and retry the analytics event. It needs
     * mActivity from onAttach and mContentRv from onCreateView to be set already.
     */
    public void onOrderContentUpdated() {
        mOrder = mActivity.getOrder();
        if (mOrder == null) {
            return;
        }
        if (mContentRv.getAdapter() == null) {
            mAdapter = new ContentListAdapterRV(mActivity);
            mContentRv.setAdapter(mAdapter);
            mLayoutManager = new LinearLayoutManager(mActivity.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            mContentRv.setLayoutManager(mLayoutManager);
            Drawable dividerDrawable = ContextCompat.getDrawable(mActivity, R.drawable.recycler_divider);
            mContentRv.addItemDecoration(new DividerItemDecorations(dividerDrawable));
        }
        mAdapter.notifyDataSetChanged();
        updateAllViews();
        pushEvent();
    }

    /**
     * Collects each sub-order's cart item and publishes step 1 with the cart id and gross price,
     * then sets the flag so that repeat calls skip.
     */
    private void pushEvent() {
        if (!mAnalyticsEventSent) {
            List<CartItem> items = new ArrayList<>();
            for (SubOrder subOrder : mOrder.getSubOrdersList()) {
                items.add(subOrder.getCartItem());
            }
            TrackingFeature.getInstance().publishCheckoutStep1(mOrder.getCartId(), items, mOrder.getPricing().getOrderGrossPrice());
            mAnalyticsEventSent = true;
        }
    }

    /**
     * The footer shows the prepaid-shipping-discount price only when the order allows that
     * discount and a non-COD option is selected. With no selection, or with COD, it shows the
     * plain payable price.
     */
    private void updateAllViews() {
        if (mOrder != null) {
            if(mOrder.isShippingDiscountApplicable() && (mPaymentViewProvider!=null && mPaymentViewProvider.getSelectedOption()!=null &&
                                                        mPaymentViewProvider.getSelectedOption().option!=null &&
                                                        !mPaymentViewProvider.getSelectedOption().option.getCode().equals("COD"))) {
                updateFooterAmount(mOrder.getPricing().getPrepaidShippingDiscountPayblePrice());
            }
            else {
                updateFooterAmount(mOrder.getPricing().getPayablePrice());
            }
            // The keys are view-type values as stored by onCreateViewHolder; SparseArray returns
            // null for missing keys, and those are skipped.
            for (int i = 0; i < 6; i++) {
                CheckoutActivity.ViewProvider provider = mViewProviders.get(i);
                if (provider != null) {
                    provider.updateView(mOrder);
                }
            }
        }
    }


    /**
     * There are always two rows. Each adapter position is shifted into the activity's overall
     * checkout view-type sequence: by 4 when the order has a shipping address id, otherwise by 2.
     * For example, position 0 with an address becomes 4, and the activity's getViewType(4) picks
     * the row kind.
     */
    class ContentListAdapterRV extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;

        public ContentListAdapterRV(Context context) {
            mContext = context;
        }

        @Override
        public int getItemViewType(int position) {
            position += isShippingAddressSelected() ? 4 : 2;
            return mActivity.getViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Only PAYMENT and TERMS produce a holder; any other type leaves holder null, and
            // nothing is recorded for it.
            CheckoutActivity.ViewType type = CheckoutActivity.ViewType.fromValue(viewType);
            RecyclerView.ViewHolder holder = null;
            switch (type) {
                case PAYMENT: {
                    view = LayoutInflater.from(mContext).inflate(R.layout.payment_option_layout, parent, false);
                    mPaymentViewProvider = new PaymentViewProvider(view, mActivity, PaymentOptionFragment.this);
                    mPaymentViewProvider.prepare();
                    // The amount callback lets the payment row push an updated prepaid-discount
                    // amount into the footer.
                    mPaymentViewProvider.setAmountPayableCallback(mAmountCallback);
                    mPaymentViewProvider.prepare();
                    holder = mPaymentViewProvider;
                    break;
                }
                case TERMS: {
                    view = LayoutInflater.from(mContext).inflate(R.layout.terms_and_policy, parent, false);
                    final TermsAndPolicyViewProvider vp = new TermsAndPolicyViewProvider(view, mActivity);
                    vp.prepare();
                    holder = vp;
                    break;
                }

            }
            if (holder != null) {
                // Recording the holder makes it reachable from updateAllViews and the confirm
                // flow; a later holder of the same type replaces the earlier one.
                mViewProviders.put(viewType, (CheckoutActivity.ViewProvider) holder);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Uses the same offset as getItemViewType, but maps the shifted position with
            // ViewType.fromValue directly rather than through the activity.
            position += isShippingAddressSelected() ? 4 : 2;
            CheckoutActivity.ViewType type = CheckoutActivity.ViewType.fromValue(position);
            switch (type) {

                case PAYMENT:
                    ((PaymentViewProvider) holder).updateView(mOrder);
                    break;
                case TERMS:
                    final TermsAndPolicyViewProvider vp = (TermsAndPolicyViewProvider) holder;
                    vp.updateView(mOrder);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }


    /**
     * Only the confirm button's id leads anywhere; other ids fall through.
     */
    private View.OnClickListener mPaymentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.button_checkout_confirm_order:
                    proceedToPayment();
                    break;
            }
        }
    };
    /**
     * Only the prepaid amount reaches the footer; the touchpoint amount is ignored.
     */
    private CheckoutAmountViewProvider.OnAmountUpdatedCallback mAmountCallback = new CheckoutAmountViewProvider.OnAmountUpdatedCallback() {
        @Override
        public void onAmountUpdated(int prepaidDiscountedAmount, int touchpointDiscountedAmount) {
            updateFooterAmount(prepaidDiscountedAmount);
        }
    };


    /**
     * When the network state is anything but CONNECTED, shows a network-error alert and stops;
     * otherwise it continues the validation chain.
     */
    private void proceedToPayment() {
        if (!HS18Application.getNetworkStateManager().getNetworkState().equals(NetworkStateManager.NetworkState.CONNECTED)) {
            CustomAlertDialog builder = new CustomAlertDialog(mActivity);
            builder.setDialogMessage(mActivity.getString(R.string.network_error));
            builder.setPositiveButtonListener(builder.mDefaultListener);
            builder.showDialog();
            return;
        }
        checkForPaymentOption();
    }

    /**
     * Checks run in this order. An empty cart outside quick-buy shows a snackbar. A selected
     * option that needs a sub-option, with subOption still -1, brings the sub-options into focus.
     * A supported option moves on to the terms check. No selection prompts for one. An unsupported
     * option stops after its dialog.
     */
    private void checkForPaymentOption() {
        if(!mActivity.isQuickBuy() && mActivity.getCartItems().size()<=0)
            Utils.showSnackBar(txtAmount, "No Items available in cart.");
        else if (mPaymentViewProvider != null && mPaymentViewProvider.getSelectedOption() != null &&
                mPaymentViewProvider.getSelectedOption().option != null) {

            PaymentViewProvider.SelectedOptionInfo optionInfo = mPaymentViewProvider.getSelectedOption();
            if(optionInfo.option.isSubOptionRequired() && optionInfo.subOption==-1)
                getPaymentSubOptionInFocus();
            else if(isPaymentOptionSupported(optionInfo.option)) {
                checkForTermsAndPolicy();
            }
        }
        else
            askForPaymentOption();
    }

    /**
     * When PAYMENT's position is at or after the first visible row and before the last visible
     * row, this scrolls to it and asks the provider to prompt. Otherwise it only scrolls the row
     * into view. A toast is shown either way.
     */
    private void askForPaymentOption() {
        if(CheckoutActivity.ViewType.PAYMENT.position<mLayoutManager.findLastVisibleItemPosition()&&
            CheckoutActivity.ViewType.PAYMENT.position >= mLayoutManager.findFirstVisibleItemPosition()) {
            mContentRv.scrollToPosition(CheckoutActivity.ViewType.PAYMENT.position);
            mPaymentViewProvider.askForPaymentOption();
        }
        else
            getPaymentOptionsInFocus();

        UiHelper.showToastMessage(mActivity, getString(R.string.select_payment_option_message));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getPaymentOptionsInFocus() {
        // Above API level GINGERBREAD_MR1, places the PAYMENT row 30 raw pixels from the top;
        // older levels smooth-scroll to the first row.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mLayoutManager.scrollToPositionWithOffset(CheckoutActivity.ViewType.PAYMENT.position, 30);
        } else {
            mContentRv.smoothScrollToPosition(0);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getPaymentSubOptionInFocus() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mLayoutManager.scrollToPositionWithOffset(CheckoutActivity.ViewType.PAYMENT.position, DeviceUtils.dpToPixels(mActivity, 30))   ;
        } else {
            mContentRv.smoothScrollToPosition(0);
        }
        // Posted so that it runs after the scroll request is queued: it shows the toast, asks the
        // provider to prompt for a sub-option, then scrolls back to row 0 with zero offset.
        mContentRv.post(new Runnable() {
            @Override
            public void run() {
                UiHelper.showToastMessage(mActivity, getString(R.string.select_payment_option_message));
                mPaymentViewProvider.askForPaymentSubOption();
                mLayoutManager.scrollToPositionWithOffset(0, DeviceUtils.dpToPixels(mActivity, 0));
            }
        });
    }

    /**
     * Each not-supported item id that matches a cart item id adds a numbered line with that item's
     * title, numbered by the id's index plus one. For example, matches at indexes 0 and 2 give "1.
     * A" and "3. B". With no item ids, a non-empty reason alone marks the option unsupported. An
     * unsupported option shows a dialog with the reason followed by the list and returns false.
     */
    public boolean isPaymentOptionSupported(PaymentOption option) {
        boolean isSupportedOption = true;
        String msg = "";
        if (option.getNotSupported().getItemIds().size() > 0) {
            isSupportedOption = true;
            for (int i = 0; i < option.getNotSupported().getItemIds().size(); i++) {
                String itemId = option.getNotSupported().getItemIds().get(i);
                for (CartItem item : mActivity.getCartItems()) {
                    if (itemId.equals(item.getCartItemId())) {
                        msg += (i + 1) + ". " + item.getTitle() + "\n";
                        isSupportedOption = false;
                        break;
                    }
                }
            }

        } else if (option.getNotSupported() != null && !TextUtils.isEmpty(option.getNotSupported().getReason())) {
            isSupportedOption = false;
        }

        if (!isSupportedOption) {
            SingleButtonCustomDialog dialog = new SingleButtonCustomDialog(mActivity, option.getNotSupported().getReason() + "\n\n" + msg, false);
            dialog.setPositiveButtonText("OK");
            dialog.showDialog();
        }
        return isSupportedOption;
    }

    private void checkForTermsAndPolicy() {
        // The terms holder is read from mViewProviders with TERMS.position as the key; if none is
        // found, payment starts without asking for acceptance.
        final TermsAndPolicyViewProvider tvp = (TermsAndPolicyViewProvider) mViewProviders.get(CheckoutActivity.ViewType.TERMS.position);
        if (tvp != null) {
            if (tvp.isAccepted()) {
                startPaymentScreen();
            } else {
                // Row 1 is the second adapter row, where the terms sit.
                mContentRv.smoothScrollToPosition(1);
                tvp.askToAccept();
            }
        } else {
            startPaymentScreen();
        }
    }
    /**
     * Builds the request through the activity's controller; for a non-COD option on an order with
     * the shipping discount, it replaces the ship charges and total with the prepaid discounted
     * values so that they match the footer. EMI is handed to the provider's own handling. Any
     * other type is decorated, tracked, serialized with Gson and sent to PaymentActivity, with the
     * result returning to the activity under REQUEST_CODE_PAYMENT.
     */
    private void startPaymentScreen() {
        PaymentRequest request = mActivity.getController().getPaymentRequest(mOrder);
        PaymentOption option = mPaymentViewProvider.getSelectedOption().option;
        if(mOrder.isShippingDiscountApplicable() && !option.getCode().equals("COD")) {
            request.mShipCharges = mOrder.getPrepaidShippingDiscountedAmount();
            request.mOrderTotal = mOrder.getPricing().getPrepaidShippingDiscountPayblePrice();
        }
        if(mPaymentViewProvider.getSelectedOption().option.getType().equals(PaymentConstants.PaymentType.EMI.getValue()))
            mPaymentViewProvider.handleEmiOptionSeparately(request, mActivity.getCartId());
        else {
            mPaymentViewProvider.decoratePaymentRequest(request);
            TrackingFeature.getInstance().publishCheckoutOption(option.getName(),  mOrder.getPricing().getOrderGrossPrice());
            String json = new Gson().toJson(request);
            Intent intent = new Intent(mActivity, PaymentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("cart_id", mActivity.getCartId());
            intent.putExtra("selected_payment_mode_name", request.mName);
            intent.putExtra("selected_payment_code", request.mCode);
            intent.putExtra("payment_request_json_string", json);
            mActivity.startActivityForResult(intent, CheckoutActivity.REQUEST_CODE_PAYMENT);
        }
    }

    /**
     * Uses the prepaid-discount price only when the order allows the discount and
     * showShippingPrice is true; otherwise it uses the payable price.
     */
    public void updateCheckOutAmount(boolean showShippingPrice) {
        int payblePrice;
        if(mOrder.isShippingDiscountApplicable() && showShippingPrice)
            payblePrice = mOrder.getPricing().getPrepaidShippingDiscountPayblePrice();
        else
            payblePrice = mOrder.getPricing().getPayablePrice();

        updateFooterAmount(payblePrice);
    }

    /**
     * Writes the integer amount as plain digits, then applies the rupee font to the same view.
     */
    void updateFooterAmount(int updatedAmount) {
        txtAmount.setText(String.valueOf(updatedAmount));
        UiHelper.getInstance().applyRupeeFont(txtAmount, true);
    }

    /**
     * An empty address id counts as no shipping address, which selects the offset of 2 in the
     * adapter.
     */
    private boolean isShippingAddressSelected() {
        return !mOrder.getShippingAddress().getAddressId().isEmpty();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a CheckoutActivity.
        mActivity = (CheckoutActivity) context;
    }

}
