/*
 * Fills each cart row with an item's title, type and value, quantity, price with an optional
 * struck-through original and percentage discount, image, flash-sale notice and low-stock warning.
 * getView reuses the ViewHolder stored as a recycled row's tag, or inflates and binds a new row,
 * then runs the show helpers in turn. Each row's options button carries its row position as a tag,
 * and one shared click listener reads it to open a popup menu. The menu sends edit, remove or
 * move-to-wishlist to UpdateCartItemsDialog with the shared controller and update callback,
 * logging analytics where needed.
 */
package com.lorretia.cart;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.analytics.EventPublisher;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.entities.CartAdditionalInfo;
import com.lorretia.entities.CartResponse;
import com.lorretia.entities.ResponseError;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.UpdateCartItemsDialog;
import com.lorretia.utils.DateUtils;
import com.lorretia.utils.StringUtils;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for managing CartItems list
 */
class CartListAdapter extends BaseAdapter {

    /**
     * {@link android.app.Activity} in which cart view is getting showed
     */
    private Activity mActivity;

    /**
     * List of CartItems to be displayed
     */
    private List<CartItem> mCartItems;

    /**
     * Controller instance
     */
    private CartController mController;

    /**
     * Cart item options onclick listener.
     */
    private ItemOnClickListener mItemOnClickListener;

    /**
     * Callback for updation of cart.
     */
    private ICallback<CartResponse, ResponseError> mUpdateCallback;

    /**
     * Constructor for the class
     *
     * @param activity {@link Activity} to be used in the adapter
     */
    public CartListAdapter(Activity activity, ICallback<CartResponse, ResponseError> updateCallback) {
        mActivity = activity;
        // Starts with an empty list so getCount returns 0 until setCartItemList supplies items.
        mCartItems = new ArrayList<>();
        mController = new CartController();
        // One listener instance serves every row; the row it acts on comes from the clicked view's
        // tag, not from the listener itself.
        mItemOnClickListener = new ItemOnClickListener();
        mUpdateCallback = updateCallback;
    }

    public void setCartItemList(List<CartItem> cartItems) {
        // Keeps the caller's list by reference rather than copying it, then tells the list view to
        // rebind all rows; a null list would make getCount throw.
        mCartItems = cartItems;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mCartItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mCartItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertVieew, ViewGroup parent) {
        ViewHolder holder;
        View view;
        CartItem cartItem = (CartItem) getItem(position);
        // A recycled view is reused only if it already holds a ViewHolder tag; otherwise a fresh
        // row is inflated instead of casting a missing tag.
        if (convertVieew != null && convertVieew.getTag() != null) {
            // Cache hit.
            holder = (ViewHolder) convertVieew.getTag();
            view = convertVieew;
        } else {
            // Cache miss.
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // while leaving attachment to the list view.
            view = inflater.inflate(R.layout.cart_item_row, parent, false);
            holder.bindViews(view);
            view.setTag(holder);

        }
        holder.titleTv.setText(cartItem.getTitle());

        // Each helper sets both the shown and hidden state of its views, because a recycled row
        // keeps whatever the previous item left on it.
        showItemTypeValue(holder.typeTv, cartItem, holder.divider);

        showQuantity(holder.typeTv, holder.quantityTv, cartItem.getQuantity());
        showPrice(cartItem, holder.priceTv, holder.txtOrig, holder.txtDis);
        showProductImage(cartItem, holder.productIv);
        showSaleMsg(cartItem.getAdditionalInfo(), holder.additionalInfoTv);
        showQuantityMessage(cartItem.getStockQty(), holder.stockInfoTv);
        // The position tag is reset on every bind, since a recycled button may still carry an
        // earlier row's position.
        holder.dots.setTag(position);
        holder.dots.setOnClickListener(mItemOnClickListener);


        return view;
    }

    private void showProductImage(CartItem cartItem, NetworkImageView productIv) {
        VolleyLib.setImageViewUrl(productIv, cartItem.getImageUrl(), true);
    }


    private void showPrice(CartItem cartItem, TextView priceTv, TextView txtOrig, TextView txtDis) {
        // The discount views appear only when the original price is above the selling price;
        // otherwise both are hidden and only the total shows.
        if (cartItem.getOrigPrice() > cartItem.getPrice()) {
            txtDis.setVisibility(View.VISIBLE);
            txtOrig.setVisibility(View.VISIBLE);
            priceTv.setText(cartItem.getTotalPrice() + "");
            UiHelper.getInstance().applyRupeeFont(priceTv, false);

            // The division is done in float so the fraction is not cut to zero; e.g. original 500
            // and price 400 give (100 / 500) * 100 = 20.0, shown as "20% off".
            Float quotientsum = (((Float.valueOf((cartItem.getOrigPrice() - cartItem.getPrice()))) / (Float.valueOf(cartItem.getOrigPrice()))) * 100);
            // intValue truncates, so original 300 and price 200 give 33.33 and then "33% off".
            int quotientInt = quotientsum.intValue();
            txtDis.setText(quotientInt + "% off");

            // The struck-through figure is the original unit price times quantity, e.g. 500 * 2
            // shows 1000, to sit beside the total price.
            txtOrig.setText((cartItem.getOrigPrice() * cartItem.getQuantity()) + "");
            // The strike flag is ORed in and never cleared, but txtOrig is visible only in this
            // branch, so the flag shows only where it applies.
            txtOrig.setPaintFlags(txtOrig.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            UiHelper.getInstance().applyRupeeFont(txtOrig, false);
        } else {

            txtDis.setVisibility(View.GONE);
            txtOrig.setVisibility(View.GONE);
            priceTv.setText(cartItem.getTotalPrice() + "");
            UiHelper.getInstance().applyRupeeFont(priceTv, false);

        }

    }

    private void showQuantity(TextView typeTv, TextView quantityTv, int quantity) {
        // Builds the styled "Qty: n" text; the text size is set again on each bind.
        quantityTv.setText(StringUtils.decorateCartItemText(mActivity, "Qty: ", quantity + ""));
        quantityTv.setTextSize(13.0f);
    }

    private void showSaleMsg(CartAdditionalInfo additionalInfoTv, TextView saleMsgTv) {
        // Rows that are not flash sales have the message cleared and hidden, so a recycled row
        // shows no leftover sale text.
        if (!additionalInfoTv.getIsFlashSale()) {
            saleMsgTv.setText("");
            saleMsgTv.setVisibility(View.GONE);
        } else {
            // The sale end time is turned into milliseconds so it can be checked for expiry and
            // turned into a remaining-time string.
            long endTimeMillis = DateUtils.getLongDate(additionalInfoTv.getSaleEndTime());
            saleMsgTv.setVisibility(View.VISIBLE);

            if (DateUtils.IsTimeExpired(endTimeMillis)) {
                // The expired message is a string resource rendered through Html.fromHtml so any
                // markup in it is shown as styling.
                saleMsgTv.setText(Html.fromHtml(String.format(mActivity.getString(R.string.cart_deal_expired_msg))));
                saleMsgTv.setTextColor(Color.BLACK);
            } else {
                String saleEndMessages = DateUtils.getRemainingEndTimeForCart(endTimeMillis);
                // An empty remaining-time string hides the row instead of showing the sale message
                // with a blank slot.
                if (saleEndMessages.length() > 0) {
                    saleMsgTv.setText(Html.fromHtml(String.format(mActivity.getString(R.string.cart_sale_msg), saleEndMessages)));
                    saleMsgTv.setTextColor(Color.BLACK);
                } else {
                    saleMsgTv.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * View holder class having views
     */
    private static class ViewHolder {

        TextView titleTv;

        View divider;

        TextView typeTv;

        TextView quantityTv;
        TextView quantityProxyTv;
        NetworkImageView productIv;

        TextView additionalInfoTv;
        RelativeLayout dots;
        TextView priceTv;
        TextView txtOrig;
        TextView txtDis;
        TextView stockInfoTv;

        /**
         * Looks up each child view once per inflated row, so recycled rows skip findViewById.
         */
        private void bindViews(View view) {
            productIv = (NetworkImageView) view.findViewById(R.id.iv_cart_item_image);
            titleTv = (TextView) view.findViewById(R.id.tv_cart_item_title);
            typeTv = (TextView) view.findViewById(R.id.tv_cart_item_type);
            divider = view.findViewById(R.id.divider);
            quantityTv = (TextView) view.findViewById(R.id.tv_cart_item_qty);
            priceTv = (TextView) view.findViewById(R.id.tv_cart_item_price);
            txtOrig = (TextView) view.findViewById(R.id.txtOrig);
            txtDis = (TextView) view.findViewById(R.id.txtDis);
            additionalInfoTv = (TextView) view.findViewById(R.id.tv_cart_item_additional_info);
            stockInfoTv = (TextView) view.findViewById(R.id.tv_cart_item_stock_info);
            dots = (RelativeLayout) view.findViewById(R.id.dots);
        }
    }

    void showItemTypeValue(TextView typeTv, CartItem cartItem, View divider) {
        String type = cartItem.getType();
        String value = cartItem.getValue();
        // A type of "NOITEM", in any letter case, hides both the type text and its divider; any
        // other type shows "type: value". A null type would throw here.
        if (type.equalsIgnoreCase("NOITEM")) {
            typeTv.setText("");
            typeTv.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

        } else {
            divider.setVisibility(View.VISIBLE);
            typeTv.setVisibility(View.VISIBLE);
            typeTv.setText(StringUtils.decorateCartItemText(mActivity, type + ": ", value));
            typeTv.setTextSize(13.0f);
        }


    }

    private void moveToWishList(int position) {
        // The dialog performs the move using the shared controller and reports through the update
        // callback; the tracking calls below use the same position.
        new UpdateCartItemsDialog(mActivity, mCartItems.get(position), mController, mUpdateCallback).moveFromCartToWishList();
        CartItem cartItem = mCartItems.get(position);
        GtmTracking.getInstance().trackMoveToWishlist(cartItem.getTitle());
        // Sends the item's product, category, price, quantity and cart line id to the wishlist
        // tracker.
        TrackingFeature.getInstance().addToWishList(cartItem.getProductId(), cartItem.getTitle(),
                cartItem.getCategoryId(), cartItem.getPrice(), cartItem.getQuantity(), cartItem.getCartItemId());
        EventPublisher.getInstance().addedToWishList(
                mCartItems.get(position).getProductId(), mCartItems.get(position).getCategoryId());
    }

    private void editItem(int position) {
        GtmTracking.getInstance().trackEditQty(mCartItems.get(position).getTitle());
        // Opens the quantity-editing dialog for the item at this position after logging the edit
        // event.
        new UpdateCartItemsDialog(mActivity, mCartItems.get(position), mController, mUpdateCallback).show();
    }

    private void removeItem(int position) {
        UpdateCartItemsDialog updateCartItemsDialog = new UpdateCartItemsDialog(mActivity, mCartItems.get(position),
                mController, mUpdateCallback);
        // Only shows a delete confirmation; the removal itself depends on the dialog, while the
        // tracking event below is logged as soon as it opens.
        updateCartItemsDialog.showDeleteAlertDialog();
        CartItem cartitem = mCartItems.get(position);
        GtmTracking.getInstance().trackRemove(cartitem.getTitle());
    }

    void showQuantityMessage(int qty, TextView stockInfoTv) {

        // Zero or negative stock shows a sold-out notice in the accent colour.
        if (qty <= 0) {
            stockInfoTv.setVisibility(View.VISIBLE);
            stockInfoTv.setText(mActivity.getResources().getString(R.string.sold_out));
            stockInfoTv.setTextColor(mActivity.getResources().getColor(R.color.colorAccent));
        }
        else if(qty>0 && qty<5){
            stockInfoTv.setVisibility(View.VISIBLE);
            stockInfoTv.setText(mActivity.getResources().getQuantityString(R.plurals.only_items_left,qty,qty));
            stockInfoTv.setTextColor(mActivity.getResources().getColor(R.color.colorAccent));
        }

        else {
            // Five or more items in stock clears and hides the notice.
            stockInfoTv.setText("");
            stockInfoTv.setVisibility(View.GONE);
        }


    }

    /**
     * Private class to handle onclick event on a cart item's options.
     */
    private class ItemOnClickListener implements View.OnClickListener {
        /**
         * Holds the position of the row whose options button was last clicked; the menu handler
         * reads it when an option is chosen.
         */
        int position = 0;

        @Override
        public void onClick(View v) {
            PopupMenu popupMenu = new PopupMenu(mActivity, v, Gravity.END);
            // getView stored the position as a boxed Integer, so this cast unboxes it.
            position = (int) v.getTag();

            MenuInflater menuInflater = popupMenu.getMenuInflater();
            // The popup's entries come from the cart option menu resource, and their ids are
            // matched in the switch below.
            menuInflater.inflate(R.menu.cart_option_menu, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.menu_edit_button:
                            editItem(position);
                            break;
                        case R.id.menu_remove_button:
                            removeItem(position);
                            break;
                        case R.id.menu_wishlist_button:
                            moveToWishList(position);
                            break;
                        default:
                            break;
                    }
                    // Returns true for every menu id, so the click counts as handled even for ids
                    // the switch does not list.
                    return true;
                }
            });


            popupMenu.show();
        }
    }
}
