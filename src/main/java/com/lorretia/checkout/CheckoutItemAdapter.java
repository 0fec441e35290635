/*
 * Fills read-only checkout rows from a list of sub-orders, using each sub-order's cart item for
 * title, quantity, total price, image and a type and value label. Each row reuses the cart list
 * item layout with its edit icon hidden. A view holder is kept in the row's tag, so recycled rows
 * skip the view lookups. A colour value is shown as a small swatch when a colour resource exists
 * for it, and as text otherwise.
 */
package com.lorretia.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.cart.CartItem;
import com.lorretia.entities.SubOrder;
import com.lorretia.images.VolleyLib;
import com.lorretia.utils.ResourceUtils;
import com.lorretia.utils.UiHelper;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Checkout Item Adapter
 * 
 */
class CheckoutItemAdapter extends BaseAdapter{

    /**
     * Holds the list it was given and reads it on every getCount and getView call.
     */
    private List<SubOrder> mSubOrders;
    private Context mContext;
    public CheckoutItemAdapter(Context context, List<SubOrder> cartItems) {
        mContext = context;
        mSubOrders = cartItems;
    }

    @Override
    public int getCount() {
        return mSubOrders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the cart item at that position, not the SubOrder.
        return mSubOrders.get(position).getCartItem();
    }

    @Override
    public long getItemId(int position) {
        // The same id, 0, is reported for every row.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Only a new row is inflated and given a holder. A recycled row gets its holder back
            // from the tag.
            convertView = inflater.inflate(R.layout.cart_list_item, parent, false);

            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.cart_item_product_title_tv);
            holder.priceTv = (TextView) convertView.findViewById(R.id.cart_item_price_tv);
            holder.itemTypeTv = (TextView) convertView.findViewById(R.id.cart_item_type_lable_tv);
            holder.itemValueTv = (TextView) convertView.findViewById(R.id.cart_item_type_value_tv);
            holder.itemQuantityTv = (TextView) convertView.findViewById(R.id.cart_item_quantity_tv);

            holder.productIv = (NetworkImageView) convertView.findViewById(R.id.cart_product_iv);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

		CartItem cartItem = mSubOrders.get(position).getCartItem();
		// The row layout is shared with the cart list, so its edit control is hidden on every
		// bind.
		convertView.findViewById(R.id.cart_edit_icon).setVisibility(View.GONE);
		holder.titleTv.setText(cartItem.getTitle());
		holder.itemQuantityTv.setText("Quantity : "+String.valueOf(cartItem.getQuantity()));
	
		String salePrice = String.valueOf(cartItem.getTotalPrice());

		holder.priceTv.setText(salePrice);	
		UiHelper.getInstance().applyRupeeFontBoldStyle(holder.priceTv);
		setItemTypeValue(holder.itemTypeTv, holder.itemValueTv, cartItem);
		    
		VolleyLib.setImageViewUrl(holder.productIv, cartItem.getImageUrl(), true);
		return convertView;
	}

    void setItemTypeValue(TextView itemTypeTv, TextView itemValueTv, CartItem cartItem) {

        // Both are made visible again because a recycled row may have been hidden for a NOITEM
        // item, and the value loses the size a colour swatch gave it.
        itemTypeTv.setVisibility(View.VISIBLE);
        itemValueTv.setVisibility(View.VISIBLE);
        itemValueTv.setMinWidth(0);
        itemValueTv.setMaxWidth(Integer.MAX_VALUE);
        itemValueTv.setMinHeight(0);
        itemValueTv.setMaxHeight(Integer.MAX_VALUE);
        // The type label is set before the branches below. Only the NOITEM branch then hides it.
        itemTypeTv.setText(cartItem.getType() + " :");

        // "Colour" and "Color" are both accepted, ignoring case.
        if (cartItem.getType().equalsIgnoreCase("Colour") || cartItem.getType().equalsIgnoreCase("Color")) {
            // Finds any character other than a letter, digit or space. Example: "Navy Blue" has
            // none and goes to the resource lookup. "Blue/Red" has a slash and is shown as text.
            Pattern mPattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
            boolean mIsMatcherFound = mPattern.matcher(cartItem.getValue()).find();

            int viewId = ResourceUtils.getColorResource(cartItem.getValue());

            // A getColorResource result of -1 means there is no resource for this value, so the
            // value is shown as plain text on a transparent background.
            if (mIsMatcherFound || viewId == -1) {
                itemValueTv.setText(cartItem.getValue());
                itemValueTv.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            } else {
                // The swatch is 30 by 15 dp with empty text, so only the colour resource
                // background shows.
                itemValueTv.setHeight(UiHelper.dpToPx(15));
                itemValueTv.setWidth(UiHelper.dpToPx(30));
                itemValueTv.setText("");
                itemValueTv.setBackgroundResource(viewId);
            }
        } else if (cartItem.getType().equalsIgnoreCase("Size")) {
            itemValueTv.setText(cartItem.getValue());
            itemValueTv.setBackgroundResource(ResourceUtils.getColorResource("white"));
        } else if (cartItem.getType().equalsIgnoreCase("NOITEM")) {
            itemTypeTv.setVisibility(View.GONE);
            itemValueTv.setVisibility(View.GONE);
        } else {
            itemValueTv.setText(cartItem.getValue());
            itemValueTv.setBackgroundResource(ResourceUtils.getColorResource("white"));
        }
    }

    /**
     * Holds the row's views after the first inflation, so rebinding a recycled row needs no
     * findViewById calls for them.
     */
    private static class ViewHolder {
        public TextView titleTv;
        public TextView priceTv;
        public TextView itemQuantityTv;
        public NetworkImageView productIv;
        public TextView itemTypeTv;
        public TextView itemValueTv;
    }
}
