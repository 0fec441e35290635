/*
 * Shows the order's shipping address on checkout, or a warning box when the address has no id.
 * Tapping the edit icon or the warning box opens the address list screen for a result. prepare
 * wires the views and must run before updateView. askForShippingAddress shakes the warning box to
 * prompt the user.
 */
package com.lorretia.checkout;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.address.AddressListActivity;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.entities.Order;
import com.lorretia.ui.compatibility.FragmentsActivityWithToolBar;
import com.lorretia.utils.ImageUtils;

public class ShippingAddressViewProvider extends RecyclerView.ViewHolder implements CheckoutActivity.ViewProvider {
    private View mView;
    private Activity mActivity;
    /**
     * Forwarded to the address list screen. It must be set through setDiscountCode before the tap
     * for the screen to receive it.
     */
    private String mDiscountCode;
    private TextView mAddressTv;
    private CheckBox mSameAddressCb;
    private View mWarningContainer;

    public ShippingAddressViewProvider(View view, Activity activity) {
        super(view);
        mView = view;
        mActivity = activity;
    }

    public void setDiscountCode(String discountCode) {
        mDiscountCode = discountCode;
    }

    /**
     * Shared by the edit icon and the warning container, and always opens the list as a shipping,
     * not billing, choice from checkout.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startAddressListActivity(false, true, mDiscountCode);
        }
    };

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void prepare() {
        mView.findViewById(R.id.address_edit_icon).setOnClickListener(mClickListener);
        mAddressTv = (TextView) mView.findViewById(R.id.tv_checkout_address_text);
        mSameAddressCb = (CheckBox) mView.findViewById(R.id.cb_checkout_address_billing);
        mWarningContainer = mView.findViewById(R.id.ll_checkout_address_warning_container);
        
        // The billing checkbox is always hidden in this section.
        mSameAddressCb.setVisibility(View.GONE);
        mWarningContainer.setOnClickListener(mClickListener);
    }

    @Override
    public void updateView(Order order) {
        // An empty address id means no address has been chosen yet, so the warning replaces the
        // address text.
        if (order.getShippingAddress().getAddressId().isEmpty()) {
            mWarningContainer.setVisibility(View.VISIBLE);
            mAddressTv.setVisibility(View.GONE);
        } else {
            mWarningContainer.setVisibility(View.GONE);
            mAddressTv.setVisibility(View.VISIBLE);
            // The two address lines are joined with a single space.
            mAddressTv.setText(order.getShippingAddress().getAddressLine1() + " " + order.getShippingAddress().getAddressLine2());
        }
    }

    /**
     * Logs an analytics event, then starts the address list with the three values as intent
     * extras. The result returns to the activity's onActivityResult under REQUEST_CODE_ADDRESS.
     */
    private void startAddressListActivity(boolean isBilling, boolean checkoutCall, String discountCode) {
        GtmTracking.getInstance().logEvent("editAddressClicks");
        Intent i = new Intent(mActivity, AddressListActivity.class);
        i.putExtra("billing_address", isBilling);
        i.putExtra("checkout", checkoutCall);
        i.putExtra("discount_code", discountCode);
        mActivity.startActivityForResult(i, FragmentsActivityWithToolBar.REQUEST_CODE_ADDRESS);
    }

    public void askForShippingAddress() {
        ImageUtils.applyShakeAnimation(mActivity, mWarningContainer);
    }
}
