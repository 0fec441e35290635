/*
 * A dialog that changes the quantity of one cart item, deletes it, or moves it to the wish list,
 * and reports the result through the caller's callback. The constructor sets up the title, a
 * quantity stepper and Cancel/Done buttons, and Done sends an edit only when the quantity changed.
 * Callers start a delete with showDeleteAlertDialog, which asks for confirmation in a separate
 * CustomAlertDialog, or a move with moveFromCartToWishList. All three requests share one callback
 * that runs on the UI thread, hides the progress bar, closes both dialogs and passes the result
 * on.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.cart.CartController;
import com.lorretia.cart.CartItem;
import com.lorretia.entities.CartResponse;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.WishListItem;
import com.lorretia.ui.callbacks.ChangeQuantityOnClick;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.WishListController;

import java.util.ArrayList;
import java.util.List;

public class UpdateCartItemsDialog extends Dialog {

    Context mContext;
    View mProgressBar;
    ICallback<CartResponse, ResponseError> mCallback;
    private CartItem mCartItem;
    private CartController mController;
    private CustomAlertDialog mAlertDialog;
    private final TextView mDialogTitle;

    public UpdateCartItemsDialog(Context context, CartItem cartItem, CartController controller, ICallback<CartResponse,
            ResponseError> callback) {

        super(context);
        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_cart_item);
        mContext = context;
        mCartItem = cartItem;
        mController = controller;
        mCallback = callback;
        // One alert dialog is created here and reused for the delete confirmation. Every result
        // closes it, along with this dialog.
        mAlertDialog = new CustomAlertDialog(mContext);
        mDialogTitle = (TextView) findViewById(R.id.cart_dialog_title);
        mDialogTitle.setText(mContext.getString(R.string.cart_edit_dialog_title));
        // initViewComponents assigns mProgressBar, which the listeners and moveFromCartToWishList
        // use, so it has to run here.
        initViewComponents();

    }

    View.OnClickListener mEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the quantity that the stepper wrote into the text. Example: the item holds 2
            // and the text shows 3, so an edit is sent with the item id and "3". If the text shows
            // 2, the dialog closes with no request.
            int newQuantity = Integer.parseInt(((TextView) findViewById(R.id.addCart_popup_quantity_tv)).getText().toString());
            if (mCartItem.getQuantity() != newQuantity) {
                mProgressBar.setVisibility(View.VISIBLE);
                List<String> cartItemIds = new ArrayList<>();
                cartItemIds.add(mCartItem.getCartItemId());
                List<String> newQtyFields = new ArrayList<>();
                newQtyFields.add(String.valueOf(newQuantity));
                // The id list and the quantity list line up by index, with one entry each.
                mController.editQuantity(getEditCartCallback(), cartItemIds, newQtyFields);
            } else {
                dismiss();
                mAlertDialog.dismiss();
            }
        }
    };

    View.OnClickListener mCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public void showDeleteAlertDialog() {
        mAlertDialog.setDialogMessage(mContext.getResources().getString(R.string.delete_cart_item_message));
        // The labels are swapped relative to the button roles: the positive button reads "no" and
        // only closes the alert, while the negative button reads "yes" and deletes.
        mAlertDialog.setPositiveButtonText(mContext.getResources().getString(R.string.no));
        mAlertDialog.setNegativeButtonText(mContext.getResources().getString(R.string.yes));
        mAlertDialog.setPositiveButtonListener(mDeleteNoClick);
        mAlertDialog.setNegativeButtonListener(mDeleteYesClick);
        mAlertDialog.showDialog();
    }

    private View.OnClickListener mDeleteYesClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The removal is tracked before the delete request is sent, whatever the request's
            // outcome.
            TrackingFeature.getInstance().publishRemoveFromCart(mCartItem.getProductId(), mCartItem.getTitle(), mCartItem.getCategoryId(), mCartItem.getPrice(
            ), mCartItem.getQuantity(), mCartItem.getCartItemId(), mCartItem.getValue());
            mController.deleteItem(getEditCartCallback(), mCartItem.getCartItemId());
            // The alert dialog shows its spinner until the shared callback closes it.
            mAlertDialog.showProgressBar();
        }
    };

    private View.OnClickListener mDeleteNoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mAlertDialog.dismiss();
        }
    };

    public void moveFromCartToWishList() {
        // Retitles and shows the dialog, then hides the quantity and button sections so that only
        // the title and spinner are visible during the move.
        mDialogTitle.setText(mContext.getString(R.string.move_to_wish_list_dialog_title));
        show();
        mProgressBar.setVisibility(View.VISIBLE);
        findViewById(R.id.cart_dialog_quantity_view).setVisibility(View.GONE);
        findViewById(R.id.cart_dialog_button_view).setVisibility(View.GONE);

        WishListItem wishListItem = new WishListItem(mCartItem.getProductId(), mCartItem.getCartItemId(), mCartItem.getTitle(),
                mCartItem.getImageUrl(), mCartItem.getPrice());
        WishListController wishListController = new WishListController();
        // The pincode from PincodeProvider is sent with the move request.
        wishListController.moveFromCart(wishListItem, getEditCartCallback(), new PincodeProvider(mContext).getPincode());
    }

    private void initViewComponents() {
        TextView productTitle = (TextView) findViewById(R.id.cart_item_product_title);
        productTitle.setText(mCartItem.getTitle());
        mProgressBar = findViewById(R.id.progress_bar_animated);
        mProgressBar.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.negativeActionButton)).setText(R.string.cancel);
        findViewById(R.id.negativeActionButton).setOnClickListener(mCancelClickListener);
        ((TextView) findViewById(R.id.positiveActionButton)).setText(R.string.done);
        findViewById(R.id.positiveActionButton).setOnClickListener(mEditClickListener);

        int maxOrderableQty;
        // The stepper's cap is the smaller of the stock and the maximum orderable quantity. A
        // stock of 3 with a maximum of 5 gives 3.
        if (mCartItem.getStockQty() < mCartItem.getMaxOrderableQty()) {
            maxOrderableQty = mCartItem.getStockQty();
        } else {
            maxOrderableQty = mCartItem.getMaxOrderableQty();
        }
        ((ImageView) findViewById(R.id.addCart_popup_quantity_decrease_iv)).setOnClickListener(new ChangeQuantityOnClick(mCartItem.getQuantity(),
                findViewById(R.id.addtoCart_chgQty_layout), maxOrderableQty));
        ((ImageView) findViewById(R.id.addCart_popup_quantity_increase_iv)).setOnClickListener(new ChangeQuantityOnClick(mCartItem.getQuantity(),
                findViewById(R.id.addtoCart_chgQty_layout), maxOrderableQty));

    }

    private ICallback<CartResponse, ResponseError> getEditCartCallback() {
        return new ICallback<CartResponse, ResponseError>() {

            @Override
            public void success(final CartResponse cartResponse) {
                // Success is handled by onEditCartSuccess, which posts its work to the UI thread.
                UpdateCartItemsDialog.this.onEditCartSuccess(cartResponse);
            }

            @Override
            public void failure(final ResponseError error) {
                ((Activity) mContext).runOnUiThread(() -> {
                    mCallback.failure(error);
                    mProgressBar.setVisibility(View.GONE);
                    dismiss();
                    mAlertDialog.dismiss();
                });
            }
        };
    }

    /**
     * On success, this dialog is closed before the caller is told, and then the progress bar and
     * the alert dialog are hidden.
     */
    final void onEditCartSuccess(final CartResponse cartResponse) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                mCallback.success(cartResponse);
                mProgressBar.setVisibility(View.GONE);
                mAlertDialog.dismiss();
            }
        });
    }
}
