/*
 * Hosts the checkout screen: a RecyclerView whose rows (orders, amount, shipping address, billing
 * address) are built by view providers that double as view holders, plus a footer with the payable
 * amount and a confirm button. CheckoutActivity owns the order, the coupon list and the row types;
 * onOrderContentUpdated and onCouponListUpdated re-read them from the activity and push them to
 * every provider created so far. Confirm moves on to payment options once a shipping address with
 * an id exists, and otherwise steers the user to the shipping-address row.
 */
package com.lorretia.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.cart.CartItem;
import com.lorretia.checkout.BillingAddressViewProvider;
import com.lorretia.checkout.CheckoutActivity;
import com.lorretia.checkout.CheckoutAmountViewProvider;
import com.lorretia.checkout.OrdersViewProvider;
import com.lorretia.checkout.ShippingAddressViewProvider;
import com.lorretia.entities.Coupon;
import com.lorretia.entities.Order;
import com.lorretia.entities.SubOrder;
import com.lorretia.ui.components.DividerItemDecorations;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class CheckoutFragment extends Fragment {

    private Order mOrder;
    private RecyclerView mContentRv;
    private ContentListAdapterRV mAdapter;
    private Button mPaymentButton;

    /**
     * Created providers keyed by view type, filled in onCreateViewHolder; the update loops probe
     * keys 0 to 5 and skip gaps.
     */
    private SparseArray<CheckoutActivity.ViewProvider> mViewProviders = new SparseArray<>();

    private ShippingAddressViewProvider mShippingAddressViewProvider;
    private CheckoutAmountViewProvider mAmountProvider;
    private TextView txtAmount;
    /**
     * Guards pushEvent so the checkout-step event is published at most once per fragment instance,
     * even though onOrderContentUpdated runs repeatedly.
     */
    private boolean mAnalyticsEventSent = false;
    private CheckoutActivity mActivity;
    /**
     * Last discount code reported by the amount row, kept so a shipping-address provider created
     * later still receives it.
     */
    private String mDiscountCode;
    private List<Coupon> couponList;

    LinearLayoutManager mLayoutManager;

    /**
     * The arguments bundle is empty; the fragment reads all its data from CheckoutActivity.
     */
    public static CheckoutFragment newInstance() {
        CheckoutFragment fragment = new CheckoutFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public CheckoutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        couponList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CheckoutActivity ca = (CheckoutActivity)getActivity();
        // Relies on onAttach having stored mActivity, since onOrderContentUpdated below reads the
        // order from it.
        ca.setAbTitle("Checkout");

        View view = inflater.inflate(R.layout.fragment_checkout, container, false);

        mContentRv = (RecyclerView) view.findViewById(R.id.rv_checkout_content);
        mPaymentButton = (Button)view.findViewById(R.id.button_checkout_confirm_order);
        txtAmount = (TextView) view.findViewById(R.id.tv_checkout_amount_bar_value);
        mPaymentButton.setOnClickListener(mPaymentClickListener);

        onOrderContentUpdated();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen("Checkout");
    }

    private View.OnClickListener mPaymentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.button_checkout_confirm_order:
                    GtmTracking.getInstance().logEvent("continueCheckout");
                    proceedToPaymentOption();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Re-reads the order from the activity; with no order yet nothing is built. The adapter,
     * layout manager and divider are set up only on the first call, and later calls just refresh
     * the rows, the footer and the one-time analytics event.
     */
    public void onOrderContentUpdated() {
        mOrder = mActivity.getOrder();
        if ( mOrder == null) {
            return;
        }

        if (mContentRv.getAdapter() == null) {
            mAdapter = new ContentListAdapterRV(mActivity);
            mContentRv.setAdapter(mAdapter);
            mLayoutManager = new LinearLayoutManager(mActivity.getApplicationContext(), LinearLayoutManager.VERTICAL,false);
            mContentRv.setLayoutManager(mLayoutManager);

            // add item decorators (dividers)
            Drawable divider = ContextCompat.getDrawable(mActivity, R.drawable.recycler_divider);
            mContentRv.addItemDecoration(new DividerItemDecorations(divider));
        }

        mAdapter.notifyDataSetChanged();
        updateAllViews();
        pushEvent();
    }

    public void onCouponListUpdated() {
        couponList.clear();
        couponList.addAll(mActivity.getCouponList());
        // Only providers registered under keys 0 to 5 are checked, and only the amount provider is
        // given the refreshed coupon list.
        for (int i = 0; i < 6; i++) {
            CheckoutActivity.ViewProvider vp = mViewProviders.get(i);
            if (vp != null && vp instanceof CheckoutAmountViewProvider) {
                ((CheckoutAmountViewProvider)vp).updateCouponList(couponList);
            }
        }
    }

    /**
     * Collects the cart item of every sub-order and publishes the checkout step with the cart id
     * and gross price.
     */
    private void pushEvent() {
        if (!mAnalyticsEventSent) {
            List<CartItem> cartItems = new ArrayList<CartItem>();
            for (SubOrder so : mOrder.getSubOrdersList()) {
                cartItems.add(so.getCartItem());
            }
            TrackingFeature.getInstance().publishCheckoutStep(mOrder.getCartId(), cartItems, mOrder.getPricing().getOrderGrossPrice());
            mAnalyticsEventSent = true;
        }
    }

    private void updateAllViews() {
        if (mOrder != null) {
            // The footer shows the payable price, not the gross price used for analytics.
            updateFooterAmount(mOrder.getPricing().getPayablePrice());
            for (int i = 0; i < 6; i++) {
                CheckoutActivity.ViewProvider vp = mViewProviders.get(i);
                if (vp != null) {
                    vp.updateView(mOrder);
                }
            }
        }
    }

    /**
     * Row count, row types and row binding all depend on the activity's view-type mapping and on
     * whether a shipping address is selected.
     */
    class ContentListAdapterRV extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;

        public ContentListAdapterRV(Context context) {
            mContext = context;
        }

        @Override
        public int getItemViewType(int position) {
            return mActivity.getViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
            View itemView = null;
            CheckoutActivity.ViewProvider vp = null;
            // Each row type inflates its layout and creates its provider, which is also returned
            // as the view holder, so every provider class here has to be a RecyclerView.ViewHolder
            // for the final cast to succeed.
            switch (CheckoutActivity.ViewType.fromValue(viewType)) {
                case ORDERS:
                    itemView = LayoutInflater.from(mContext).inflate(R.layout.checkout_orders, parent, false);
                    vp = new OrdersViewProvider(itemView, mActivity);
                    break;
                case AMOUNT:
                    // The observer keeps the chosen code and passes it on to the shipping provider
                    // if that row already exists; if not, the SHIPPING_ADDRESS case applies the
                    // stored code when the row is created.
                    CheckoutAmountViewProvider.DiscountAppliedObserver discountObserver = new CheckoutAmountViewProvider.DiscountAppliedObserver() {
                        @Override
                        public void onDiscountApplied(String discountCode) {
                            mDiscountCode = discountCode;
                            if (mShippingAddressViewProvider != null) {
                                mShippingAddressViewProvider.setDiscountCode(discountCode);
                            }
                        }
                    };

                    itemView = LayoutInflater.from(mContext).inflate(R.layout.checkout_amount_view, parent, false);
                    mAmountProvider = new CheckoutAmountViewProvider(itemView, mActivity, mActivity.getController(), mActivity.getOrderUpdateCallback());
                    mAmountProvider.registerDiscountObserver(discountObserver);
                    mAmountProvider.prepare();
                    vp = mAmountProvider;

                    // The footer is refreshed as soon as the amount row exists.
                    updateFooterAmount(mOrder.getPricing().getPayablePrice());

                    break;
                case SHIPPING_ADDRESS:
                    itemView = LayoutInflater.from(mContext).inflate(R.layout.checkout_address_box, parent, false);
                    mShippingAddressViewProvider = new ShippingAddressViewProvider(itemView, mActivity);
                    mShippingAddressViewProvider.prepare();
                    if (mDiscountCode != null) {
                        mShippingAddressViewProvider.setDiscountCode(mDiscountCode);
                    }
                    vp = mShippingAddressViewProvider;
                    break;
                case BILLING_ADDRESS:
                    itemView = LayoutInflater.from(mContext).inflate(R.layout.checkout_address_box, parent, false);
                    BillingAddressViewProvider billingProvider = new BillingAddressViewProvider(itemView, mActivity, mActivity.getController());
                    vp = billingProvider;
                    billingProvider.prepare();
                    break;
                // An unknown view type yields no holder, and nothing is registered for it.
                default:
                    return null;
            }

            if (vp != null) {
                // Registering under the view type lets updateAllViews and onCouponListUpdated
                // reach the provider later; a row type created again replaces its earlier entry.
                mViewProviders.put(viewType, vp);
            }

            return (RecyclerView.ViewHolder) vp;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (CheckoutActivity.ViewType.fromValue(position)) {
                case ORDERS:
                    ((OrdersViewProvider)holder).updateView(mOrder);
                    break;
                case AMOUNT:
                    ((CheckoutAmountViewProvider)holder).updateView(mOrder);
                    break;
                case SHIPPING_ADDRESS:
                    ((ShippingAddressViewProvider)holder).updateView(mOrder);
                    break;
                case BILLING_ADDRESS:
                    ((BillingAddressViewProvider)holder).updateView(mOrder);
                    break;
            }
        }

        @Override
        public int getItemCount() {
           // With a selected shipping address all four rows are shown; otherwise only positions 0
           // and 1 are.
           if (isShippingAddressSelected()) {
               return 4;
           }
            return 2;
        }

    }

    /**
     * With a shipping address selected, the payment options fragment replaces this one and is
     * added to the back stack, so Back returns to checkout.
     */
    private void proceedToPaymentOption() {
        if (isShippingAddressSelected()) {
            mActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, PaymentOptionFragment.newInstance(), "PaymentOption")
                    .addToBackStack(null).commit();
        } else {
            try {
                // If the shipping-address row lies in the visible range (at or after the first
                // visible position and before the last), its provider prompts for an address;
                // otherwise the list scrolls that row into view.
                if (CheckoutActivity.ViewType.SHIPPING_ADDRESS.position < mLayoutManager.findLastVisibleItemPosition() &&
                        CheckoutActivity.ViewType.SHIPPING_ADDRESS.position >= mLayoutManager.findFirstVisibleItemPosition())
                {
                    mShippingAddressViewProvider.askForShippingAddress();
                } else {
                    mContentRv.smoothScrollToPosition(CheckoutActivity.ViewType.SHIPPING_ADDRESS.position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The amount is shown as a plain integer string, then styled with the rupee font.
     */
    void updateFooterAmount(int amount) {
        txtAmount.setText(String.valueOf(amount));
        UiHelper.getInstance().applyRupeeFont(txtAmount, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only attach to CheckoutActivity; any other host throws
        // ClassCastException.
        mActivity = (CheckoutActivity)context;
    }

    /**
     * True only for a non-null shipping address whose id is non-null and non-empty; a null order
     * also gives false.
     */
    private boolean isShippingAddressSelected() {
        if(mOrder != null && mOrder.getShippingAddress() != null && mOrder.getShippingAddress().getAddressId() != null) {
            return !mOrder.getShippingAddress().getAddressId().isEmpty();
        }
        return false;
    }

}
