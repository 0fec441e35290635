/*
 * Builds one table row per sub-order of an Order, showing the item title, quantity, total price
 * and product image. When the original price is higher than the current price, the row also shows
 * a discount percentage and a struck-through original total. Divider views separate the rows.
 * Tapping a row opens an edit dialog for that cart item, using the host CheckoutActivity's
 * controller, checkout callback and shipping address id.
 */
package com.lorretia.checkout;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.cart.CartItem;
import com.lorretia.entities.Order;
import com.lorretia.entities.SubOrder;
import com.lorretia.images.VolleyLib;
import com.lorretia.utils.UiHelper;

public class OrdersViewProvider extends RecyclerView.ViewHolder implements CheckoutActivity.ViewProvider {
    private View mView;
    private Activity mActivity;
    
    public OrdersViewProvider (View view, Activity activity) {
        super(view);
    	mView = view;
        mActivity = activity;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void prepare() {
    }
    
    @Override
    public void updateView(Order order) {
        TableLayout tl = (TableLayout) mView.findViewById(R.id.tl_checkout_orders);
        // Rows from an earlier call are cleared first, so repeated updates do not stack duplicate
        // rows.
        tl.removeAllViews();
        for (SubOrder subOrder : order.getSubOrdersList()) {
            TableRow tr = (TableRow) LayoutInflater.from(mActivity).inflate(R.layout.checkout_orders_table_row, tl, false);
            ((TextView) tr.findViewById(R.id.tv_checkout_order_title)).setText(subOrder.getCartItem().getTitle());
            ((TextView) tr.findViewById(R.id.tv_checkout_order_quantity)).setText("Qty : " + subOrder.getCartItem().getQuantity());
            TextView tvPrice = (TextView) tr.findViewById(R.id.tv_checkout_order_price);
            tvPrice.setText(""+subOrder.getCartItem().getTotalPrice());
        	UiHelper.getInstance().applyRupeeFontBoldStyle(tvPrice);
        	
        	TextView txtDisPrice = (TextView) tr.findViewById(R.id.txtDis);
        	TextView txtOrig = (TextView) tr.findViewById(R.id.txtOrig);

        	CartItem cartItemDis = subOrder.getCartItem();
            // Discount views appear only when the original price is above the current price;
            // otherwise both are set to GONE.
            if (cartItemDis.getOrigPrice()>cartItemDis.getPrice()) {
            	txtDisPrice.setVisibility(View.VISIBLE);
    			txtOrig.setVisibility(View.VISIBLE);
    			// The percentage is truncated to an int. For example, an original price of 300 and
    			// a price of 200 give 100 / 300 * 100 = 33.3, shown as "33% off".
    			int per = (int)((Float.valueOf(cartItemDis.getOrigPrice()-cartItemDis.getPrice()).floatValue()/Float.valueOf(cartItemDis.getOrigPrice()).floatValue())*100);
    			txtDisPrice.setText(per+"% off");
    			
    			// The struck-through value is the original unit price times the quantity, so 300
    			// with quantity 2 shows 600.
    			txtOrig.setText(""+cartItemDis.getOrigPrice()* cartItemDis.getQuantity());
    			txtOrig.setPaintFlags(txtOrig.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    			UiHelper.getInstance().applyRupeeFont(txtOrig, false);
            }else {
            	txtDisPrice.setVisibility(View.GONE);
            	txtOrig.setVisibility(View.GONE);
            }
            
            NetworkImageView imageView = (NetworkImageView) tr.findViewById(R.id.cart_product_iv);
            VolleyLib.setImageViewUrl(imageView, subOrder.getCartItem().getImageUrl(), true);
            // The cart item is stored as the row's tag so the click listener below can read it
            // back from the clicked view.
            tr.setTag(subOrder.getCartItem());
            tl.addView(tr);
            
            tr.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	CartItem cartItem = (CartItem)v.getTag();
	            	// The casts require the activity passed to the constructor to be a
	            	// CheckoutActivity.
	            	EditCheckoutItemDailog dialog = new 
	            			EditCheckoutItemDailog(mActivity, cartItem, ((CheckoutActivity) mActivity).getController(), ((CheckoutActivity)mActivity).getCheckoutCallback());
	            	dialog.setShippingAddressId(((CheckoutActivity) mActivity).getShippingAddressId());
	            	dialog.show();
	            }
	        });
            
            // A divider follows every row, so the table alternates row and divider.
            LinearLayout ll = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.checkout_orders_divider, tl, false);
            tl.addView(ll);
        }
        // removing the divider from the last tr
        if (tl.getChildCount() > 0) {
        	// With no sub-orders the table stays empty and this step is skipped.
        	tl.removeViewAt(tl.getChildCount() - 1);
        }
    }
}
