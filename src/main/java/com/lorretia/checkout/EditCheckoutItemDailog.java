/*
 * Dialog that lets the user change the quantity of one checkout item or delete it. Done sends a
 * changed quantity through the controller's edit call. Delete first asks for confirmation in a
 * separate alert, then calls the controller's delete call. Both requests use a callback from
 * getEditCartCallback, which on the UI thread closes the dialogs, marks the cart and this dialog
 * as changed, and forwards the new order or the error to the caller's callback. The owning
 * activity reads isItemsChanged when the dialog is dismissed.
 */
package com.lorretia.checkout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.cart.CartItem;
import com.lorretia.entities.Order;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.callbacks.ChangeQuantityOnClick;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

class EditCheckoutItemDailog extends Dialog {

    Context mContext;
    private CartItem mCartItem;
    CheckoutController mController;
    ICallback<Order, ResponseError> mCallback;
    CustomAlertDialog mAlertDialog;
    /**
     * Set only by a successful edit or delete response and read back through isItemsChanged.
     */
    boolean mItemsChanged;
    View mProgressBar;
    /**
     * Must be set non-null before Done is pressed, since its length is checked there; an empty id
     * blocks quantity edits.
     */
    private String mShippingAddressId;

    public EditCheckoutItemDailog(Context context, CartItem cartItem, CheckoutController checkoutController,
            ICallback<Order, ResponseError> callback) {
        super(context);
        // Must come before setContentView, because Android only accepts window features requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_cart_item);
        mContext = context;
        mCartItem = cartItem;
        mController = checkoutController;
        mCallback = callback;

        // One alert serves as the delete confirmation and then shows its progress; the response
        // callback dismisses it.
        mAlertDialog = new CustomAlertDialog(mContext);

        TextView tvTitle = (TextView) findViewById(R.id.cart_dialog_title);
        tvTitle.setText(mContext.getString(R.string.cart_edit_dialog_title));

        initViewComponents();
    }

    public void setShippingAddressId(String mShippingAddressId) {
        this.mShippingAddressId = mShippingAddressId;
    }

    /**
     * Each quantity button gets its own ChangeQuantityOnClick, built from the item's current
     * quantity, its maximum orderable quantity and the quantity layout.
     */
    private void initViewComponents() {

        TextView tvItemTitle = (TextView) findViewById(R.id.cart_item_product_title);
        tvItemTitle.setText(mCartItem.getTitle());

        mProgressBar = findViewById(R.id.progress_bar_animated);
        mProgressBar.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.negativeActionButton)).setText(R.string.delete);
        ((TextView) findViewById(R.id.negativeActionButton)).setOnClickListener(deleteClickListener);
        ((TextView) findViewById(R.id.positiveActionButton)).setText(R.string.done);
        ((TextView) findViewById(R.id.positiveActionButton)).setOnClickListener(editClickListener);

        ((ImageView) findViewById(R.id.addCart_popup_quantity_decrease_iv))
                .setOnClickListener(new ChangeQuantityOnClick(mCartItem
                        .getQuantity(), findViewById(R.id.addtoCart_chgQty_layout),mCartItem.getMaxOrderableQty()));
        ((ImageView) findViewById(R.id.addCart_popup_quantity_increase_iv))
                .setOnClickListener(new ChangeQuantityOnClick(mCartItem
                        .getQuantity(), findViewById(R.id.addtoCart_chgQty_layout),mCartItem.getMaxOrderableQty()));
    }

    private View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Takes the quantity from the displayed text; non-numeric text would make parseInt
            // throw NumberFormatException.
            int quantityChanged = Integer.parseInt(((TextView) findViewById(R.id.addCart_popup_quantity_tv))
                    .getText().toString());

            // Without a shipping address the edit is refused: this dialog closes and a message
            // alert explains why.
            if (mShippingAddressId.length() <= 0) {
                dismiss();
                CustomAlertDialog dialog = new CustomAlertDialog(mContext);
                dialog.setDialogMessage(mContext.getApplicationContext().getString(R.string.add_shipping_before_order_quantity));
                dialog.showDialog();
            } else {

                // Only a different quantity starts a request. An item at quantity 2 with 3
                // displayed sends its id with "3"; an unchanged quantity just closes both dialogs.
                if (mCartItem.getQuantity() != quantityChanged) {
                    mProgressBar.setVisibility(View.VISIBLE);

                    List<String> cartItemIdList = new ArrayList<String>();
                    cartItemIdList.add(mCartItem.getCartItemId());

                    List<String> quantityList = new ArrayList<String>();
                    quantityList.add(String.valueOf(quantityChanged));

                    // GTM Call
                    GtmTracking.getInstance().trackEditQty(mCartItem.getTitle());
                    // The callback gets price times the new quantity, for example 250 * 3 = 750,
                    // with isEdit true.
                    mController.getEditCheckoutItemList(getEditCartCallback(
                            mCartItem.getCartItemId(), mCartItem.getPrice()
                                    * quantityChanged, true), cartItemIdList,
                            quantityList);
                } else {
                    dismiss();
                    mAlertDialog.dismiss();
                }
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // This dialog closes right after the confirmation appears; the delete itself runs only
            // if Yes is pressed there.
            deleteCartItem();
            dismiss();
        }
    };

    private View.OnClickListener positiveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // GTM Call
            GtmTracking.getInstance().trackRemove(mCartItem.getTitle());

            // Passes the item's total price and isEdit false, then shows progress inside the
            // confirmation alert until the response dismisses it.
            mController.getDeleteCheckoutItemList(getEditCartCallback(
                    mCartItem.getCartItemId(), mCartItem.getTotalPrice(),
                    false), mCartItem.getCartItemId());
            mAlertDialog.showProgressBar();
        }
    };

    private View.OnClickListener negativeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mAlertDialog.dismiss();
        }
    };

    /**
     * Both outcomes run through runOnUiThread, which needs mContext to be an Activity. On success
     * the controller and this dialog are marked changed before the order is forwarded; on failure
     * the error is forwarded and no change flag is set.
     */
    private ICallback<Order, ResponseError> getEditCartCallback(
            final String cartItemId, final int totalPrice,
            final boolean isEdit) {

        return new ICallback<Order, ResponseError>() {

            @Override
            public void success(final Order data) {

                (((Activity) mContext)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        mController.setCartChanged(true);
                        mItemsChanged = true;
                        mCallback.success(data);
                        mProgressBar.setVisibility(View.GONE);
                        mAlertDialog.dismiss();

                    }
                });

            }

            @Override
            public void failure(final ResponseError error) {

                (((Activity) mContext)).runOnUiThread(() -> {
                    mAlertDialog.dismiss();
                    dismiss();
                    mCallback.failure(error);
                    mProgressBar.setVisibility(View.GONE);
                });
            }
        };
    }

    /**
     * Rebuilds the shared alert as a Yes/No confirmation on each call, replacing any earlier
     * message, button texts and listeners.
     */
    private void deleteCartItem() {
        mAlertDialog.setDialogMessage(mContext.getResources().getString(
                R.string.delete_cart_item_message));
        mAlertDialog.setPositiveButtonText(mContext.getResources().getString(R.string.yes));
        mAlertDialog.setNegativeButtonText(mContext.getResources().getString(R.string.no));
        mAlertDialog.setPositiveButtonListener(positiveListener);
        mAlertDialog.setNegativeButtonListener(negativeListener);
        mAlertDialog.showDialog();
    }

    public boolean isItemsChanged() {
        return mItemsChanged;
    }

}
