/*
 * Drives the billing-address row of the checkout list. prepare looks up the row's views and wires
 * its listeners once, and updateView is then called with each new Order to switch between a "same
 * as shipping" checkbox and the saved billing address text. Tapping the row and unchecking the box
 * lead to the same choice: if a billing address id exists, the controller is given that address
 * and the edit screen opens; otherwise the add screen opens. prepare must run before updateView,
 * because updateView uses the views that prepare looks up.
 */
package com.lorretia.checkout;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.address.AddAddressActivity;
import com.lorretia.address.EditAddressActivity;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.entities.Order;
import com.lorretia.ui.compatibility.FragmentsActivityWithToolBar;

public class BillingAddressViewProvider extends RecyclerView.ViewHolder implements CheckoutActivity.ViewProvider {

    private Activity mActivity;
    private View mView;
    private CheckoutController mController;

    private View mAddressViewContainer;
    private TextView mAddressTv;
    private CheckBox mSameAsShippingCb;

    /**
     * Last order passed to updateView. Both listeners read it, so they depend on updateView having
     * run at least once.
     */
    private Order mOrder;

    public BillingAddressViewProvider(View itemView, Activity activity,
                                      CheckoutController controller) {
        super(itemView);
        mActivity = activity;
        mView = itemView;
        mController = controller;
    }

    @Override
    public void prepare() {
        mView.setOnClickListener(mBillingAddressClickListener);

        // The warning container is hidden here and never shown again by this class, and only the
        // label text is set to the billing title.
        mView.findViewById(R.id.ll_checkout_address_warning_container).setVisibility(View.GONE);
        TextView addressHeader = (TextView) mView.findViewById(R.id.tv_checkout_address_label);
        addressHeader.setText(mActivity.getString(R.string.billing_address));

        mAddressTv = (TextView) mView.findViewById(R.id.tv_checkout_address_text);
        mAddressViewContainer = mView.findViewById(R.id.address_view_container);
        mSameAsShippingCb = (CheckBox) mView.findViewById(R.id.cb_checkout_address_billing);

        mSameAsShippingCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the unchecked transition acts. When updateView calls setChecked(true), this
                // listener also fires, but with isChecked true, so no screen is opened.
                if (!isChecked) {
                    if (isBillingAddressAvailable()) {
                        mController.setEditAddress(mOrder.getBillingAddress());
                        startEditAddressActivity(true, true);
                    } else {
                        startAddAddressActivity(true, true);
                    }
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
        mOrder = order;
        // Example: an address id of "" counts as unavailable, so the address text is hidden and
        // the checkbox is shown checked. An id such as "a1" hides the checkbox and shows the
        // address lines instead.
        if (!isBillingAddressAvailable()) {
            mAddressViewContainer.setVisibility(View.GONE);
            mAddressTv.setVisibility(View.GONE);

            mSameAsShippingCb.setChecked(true);
            mSameAsShippingCb.setVisibility(View.VISIBLE);
        } else {
            mSameAsShippingCb.setVisibility(View.GONE);

            mAddressViewContainer.setVisibility(View.VISIBLE);
            mAddressTv.setVisibility(View.VISIBLE);

            mAddressTv.setText(mOrder.getBillingAddress().getAddressLine1() + " " +
                    mOrder.getBillingAddress().getAddressLine2());
        }

    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty. getBillingAddress itself must not return
     * null here.
     */
    private boolean isBillingAddressAvailable() {
        return !TextUtils.isEmpty(mOrder.getBillingAddress().getAddressId());
    }

    /**
     * Logs the tracking event first, then follows the same edit-or-add branch as unchecking the
     * box.
     */
    private View.OnClickListener mBillingAddressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GtmTracking.getInstance().logEvent("editAddressClicks");
            if (isBillingAddressAvailable()) {
                mController.setEditAddress(mOrder.getBillingAddress());
                startEditAddressActivity(true, true);
            } else {
                startAddAddressActivity(true, true);
            }
        }
    };

    /**
     * Every caller in this class passes true for both flags, marking the screen as opened for the
     * billing address from checkout.
     */
    private void startEditAddressActivity(boolean isBillingAddress, boolean isFromCheckoutScreen) {
        Intent editAddressIntent = new Intent(mActivity, EditAddressActivity.class);
        editAddressIntent.putExtra(CheckoutActivity.KEY_BILLING_ADDRESS, isBillingAddress);
        editAddressIntent.putExtra(CheckoutActivity.KEY_CHECKOUT, isFromCheckoutScreen);
        // Edit and add are started for a result with request code 6, so CheckoutActivity reloads
        // the order on return.
        mActivity.startActivityForResult(editAddressIntent, FragmentsActivityWithToolBar.REQUEST_CODE_BILLING_ADDRESS);
    }

    /**
     * Mirrors startEditAddressActivity but has no controller step before it, because there is no
     * existing address to hand over.
     */
    private void startAddAddressActivity(boolean isBillingAddress, boolean isFromCheckoutScreen) {
        Intent addAddressIntent;
        addAddressIntent = new Intent(mActivity, AddAddressActivity.class);
        addAddressIntent.putExtra(CheckoutActivity.KEY_BILLING_ADDRESS, isBillingAddress);
        addAddressIntent.putExtra(CheckoutActivity.KEY_CHECKOUT, isFromCheckoutScreen);
        mActivity.startActivityForResult(addAddressIntent, FragmentsActivityWithToolBar.REQUEST_CODE_BILLING_ADDRESS);
    }
}
