/*
 * Binds a list of products into square grid cells that show the title, the image and the selling
 * price, plus a struck-through MRP and a percent-off label when the product has a discount.
 * updateData swaps the backing list, stores a source string and refreshes every row. One shared
 * click listener handles taps by view id: a tap on the cell passes the tagged Product to the item
 * callback, and a tap on the buy icon passes the product id and the stored source to the
 * add-to-cart callback. Each holder works out its cell size from the screen width when it is
 * created.
 */
package com.lorretia.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.entities.Product;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.IClickCallback;
import com.lorretia.ui.components.StrikethroughTextView;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class MerchandiseCategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Product> mProducts;
    private IClickCallback mItemClickCallback;
    private IAddToCartButtonCallback mAddToCartButtonCallback;
    /**
     * Stays empty until updateData sets it; every later add-to-cart tap sends the current value.
     */
    private String source = "";

    public MerchandiseCategoryListAdapter(IClickCallback clickCallback, IAddToCartButtonCallback addToCartCallback) {
        mItemClickCallback = clickCallback;
        mAddToCartButtonCallback = addToCartCallback;
        mProducts = new ArrayList<>();
    }


    /**
     * A non-null list becomes the backing list itself, with no copy made. A null list empties the
     * current one instead. The source is replaced in both cases, and notifyDataSetChanged rebinds
     * every visible row.
     */
    public void updateData(List<Product> products, String source) {
        if (products != null) {
            mProducts = products;
        } else {
            mProducts.clear();
        }
        this.source = source;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchandise_view_item, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder itemHolder = (ViewHolder)holder;
        Product product = new Product();
        if (mProducts != null) {
            product = mProducts.get(position);
        }

        // Both tags are rewritten on each bind because holders are recycled. The buy icon carries
        // the product id and the container carries the Product itself, after setPos has stamped
        // the current position on it.
        itemHolder.mBuyNowIcon.setOnClickListener(mOnClickListener);
        itemHolder.mBuyNowIcon.setTag(product.getId());
        itemHolder.mContainer.setOnClickListener(mOnClickListener);
        product.setPos(position);
        itemHolder.mContainer.setTag(product);

        // Both branches set visibility, so a recycled row never keeps the previous product's
        // discount. A discount of 20 passes "20" into the percent_off string; a discount of 0 or
        // less hides both the MRP and the label.
        if(product.getDiscount() > 0) {
            itemHolder.mDiscount.setText(itemHolder.itemView.getContext().getString(R.string.percent_off, String.valueOf(product.getDiscount())));
            itemHolder.mOriginalPriceTv.setText(String.valueOf(product.getMrp()));
            itemHolder.mOriginalPriceTv.setVisibility(View.VISIBLE);
            itemHolder.mDiscount.setVisibility(View.VISIBLE);
            itemHolder.mOriginalPriceTv.setStrikthrough(true);
        } else {
            itemHolder.mDiscount.setVisibility(View.GONE);
            itemHolder.mOriginalPriceTv.setVisibility(View.GONE);
        }

        if(product.getSellingPrice() > 0) {
            itemHolder.mSalePriceTv.setText(String.valueOf(product.getSellingPrice()));
            itemHolder.mSalePriceTv.setVisibility(View.VISIBLE);
        } else {
            itemHolder.mSalePriceTv.setVisibility(View.GONE);
        }
        // Applied to both price views on every bind, whether or not they are visible.
        UiHelper.getInstance().applyRupeeFontBoldStyle(itemHolder.mSalePriceTv);
        UiHelper.getInstance().applyRupeeFontBoldStyle(itemHolder.mOriginalPriceTv);

        itemHolder.mTitle.setText(product.getTitle());
        String imageUrl = product.getImageUrl();
        VolleyLib.setImageViewUrl(itemHolder.mProductIv, imageUrl, true);
    }

    @Override
    public int getItemCount() {
        return mProducts.size();
    }

    /**
     * Passes the index straight to List.get, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public Product getItemObj(int pos){
        return mProducts.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever the list shifts.
        return position;
    }

    /**
     * The item view's context is cast to Activity so the display metrics can be read; inflating
     * from any other context throws ClassCastException.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mContainer;
        TextView mTitle;
        NetworkImageView mProductIv;
        TextView mSalePriceTv;
        StrikethroughTextView mOriginalPriceTv;
        TextView mDiscount;
        ImageView mBuyNowIcon;
        FrameLayout imgFrame;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mContainer = (RelativeLayout)itemView.findViewById(R.id.merchandise_container);
            mTitle = (TextView)itemView.findViewById(R.id.tv_categoryItem_product_title);
            mProductIv = (NetworkImageView)itemView.findViewById(R.id.merchandise_category_product);
            mSalePriceTv = (TextView)itemView.findViewById(R.id.product_selling_price);
            mOriginalPriceTv = (StrikethroughTextView)itemView.findViewById(R.id.product_mrp_price);
            mDiscount = (TextView)itemView.findViewById(R.id.tv_product_discount_value_view);
            mBuyNowIcon = (ImageView)itemView.findViewById(R.id.buy_notify_button_view);
            imgFrame = (FrameLayout)itemView.findViewById(R.id.merchandise_item_full_view);
            DisplayMetrics config = new DisplayMetrics();
            ((Activity) itemView.getContext())
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(config);
            // Two items per row: half the screen width minus spacing
            int side = (config.widthPixels/2) - (int)(30 * config.scaledDensity);
            // With a 1080 px wide screen and a scaledDensity of 3, side = 540 - 90 = 450, so the
            // image frame is 450×450 and the container is 450 px wide.
            imgFrame.setLayoutParams(new RelativeLayout.LayoutParams(side,side));
            mContainer.setLayoutParams(new RelativeLayout.LayoutParams(side,RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Views with any other id fall through the switch and are ignored. The buy-icon branch casts
     * the tag to String, so product ids must be Strings.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.merchandise_container:
                    mItemClickCallback.onClick(view.getTag());
                    break;
                case R.id.buy_notify_button_view:
                    String prodId = (String)view.getTag();
                    mAddToCartButtonCallback.getAddCartItem(prodId, source);
                    break;
            }
        }
    };
}
