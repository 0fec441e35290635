/*
 * Feeds a list-style view with product cards for TV items, reusing row views through a ViewHolder
 * kept in each row's tag. getView inflates only when no recycled view is offered, then bindData
 * sets title, prices, discount and image and attaches fresh click listeners. Tapping the card
 * opens the product page through HomeActivity, and tapping the buy icon calls the add-to-cart
 * callback held by HomeTvViewProvider, both tagged "HOME_TV". The activity passed in must be a
 * HomeActivity, or card taps throw.
 */
package com.lorretia.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.entities.IntermediateProduct;
import com.lorretia.entities.Product;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.components.HomeTvViewProvider;
import com.lorretia.ui.components.StrikethroughTextView;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.UiHelper;

import java.util.List;

public class HorizontalListTvItemsAdapter extends BaseAdapter {

    private List<Product> mProductList;
    private LayoutInflater mInflater;
    private Activity mActivity;

    public HorizontalListTvItemsAdapter(Activity activity, List<Product> productList) {
        mInflater = LayoutInflater.from(activity);
        mProductList = productList;
        mActivity = activity;

    }


    @Override
    public int getCount() {
        return mProductList.size();
    }

    /**
     * Returns the product id rather than the product; getItemObj gives the whole Product.
     */
    @Override
    public String getItem(int position) {
        return mProductList.get(position).getId();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable if the list changes.
        return position;
    }

    public Product getItemObj(int position) {
        return mProductList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means nothing can be recycled; otherwise the views found earlier are
        // taken back from the tag.
        if (convertView == null) {
            //if there are no view have been inflated before
            //inflate the current view
            convertView = mInflater.inflate(R.layout.tv_on_air_item_hlist, parent, false);
            holder = new ViewHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_categoryItem_product_title);
            holder.mProductIv = (NetworkImageView) convertView.findViewById(R.id.iv_toa_product_image);
            holder.mSalePriceTv = (TextView) convertView.findViewById(R.id.product_selling_price);
            holder.mMrpTv = (StrikethroughTextView) convertView.findViewById(R.id.product_mrp_price);
            holder.mDiscount = (TextView)convertView.findViewById(R.id.tv_product_discount_value_view);
            holder.mBuyNowIcon = (ImageView)convertView.findViewById(R.id.buy_notify_button_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindData(mProductList.get(position), holder, convertView);
        return convertView;

    }

    private void bindData(final Product productDetails, final ViewHolder holder, View convertView) {
        holder.mTitle.setText(productDetails.getTitle());
        // Appending an empty string turns the price into text before it is set.
        holder.mSalePriceTv.setText(productDetails.getSellingPrice() + "");
        holder.mMrpTv.setText(productDetails.getMrp() + "");
        holder.mMrpTv.setStrikthrough(true);
        holder.mSalePriceTv.setVisibility(View.VISIBLE);
        // Equal prices hide both MRP and discount. Both branches set visibility because a recycled
        // row may carry the other state.
        if (productDetails.getSellingPrice() == productDetails.getMrp()) {
            holder.mMrpTv.setVisibility(View.GONE);
            holder.mDiscount.setVisibility(View.GONE);
        } else {
            holder.mMrpTv.setVisibility(View.VISIBLE);
            holder.mDiscount.setVisibility(View.VISIBLE);
        }
        UiHelper.getInstance().applyRupeeFontBoldStyle(holder.mMrpTv);
        UiHelper.getInstance().applyRupeeFontBoldStyle(holder.mSalePriceTv);



        // Picks the device-suited image from the deal's image list; deal properties must be
        // non-null.
        String url = DeviceUtils.getRelevantImage(productDetails.getDealProperties().getImagePropertyList(), mActivity).getUrl();
        VolleyLib.setImageViewUrl(holder.mProductIv, url, true);

        // The listeners are replaced on every bind so that a recycled row acts on the product it
        // now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntermediateProduct it = new IntermediateProduct();
                it.setProductTitle(productDetails.getTitle());
                it.setProductPrice(productDetails.getSellingPrice());
                it.setCategoryId(productDetails.getCategoryId());
                // The cast throws ClassCastException if the adapter was built with any other
                // activity.
                HomeActivity homeActivity = (HomeActivity)mActivity;
                homeActivity.showPdp(productDetails.getId(), it, 0, null, "HOME_TV");
            }
        });
        holder.mBuyNowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeTvViewProvider.getAddToCartCallback().getAddCartItem(productDetails.getId(),"HOME_TV");
            }
        });
        // Example: a discount of 25 shows as "25% Off".
        holder.mDiscount.setText(productDetails.getDiscount()+"% Off");
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        TextView mTitle;
        NetworkImageView mProductIv;
        TextView mSalePriceTv;
        StrikethroughTextView mMrpTv;
        TextView mDiscount;
        ImageView mBuyNowIcon;
    }


}
