/*
 * Shows wishlist items in a ListView, each row with the title, the selling price in the rupee font
 * and an image loaded through Volley. Each row's contextual-menu view is tagged with its position
 * and shares one listener. On click that listener looks up the item at that position and hands it,
 * with the view, to the callback from the constructor. updateData swaps in a new list and
 * refreshes every row.
 */
package com.lorretia.ui.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.entities.WishListItem;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.callbacks.ICustomClickCallBack;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class WishListAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<WishListItem> mWishListItemList;
    private OnClickListenerForShareRemove mOnClickListener;
    private ICustomClickCallBack<WishListItem> mWishlistContextMenuClickCallBack;

    public WishListAdapter(Activity activity, ICustomClickCallBack<WishListItem> wishlistContextMenuClickCallBack) {
        this.mActivity = activity;
        mWishListItemList = new ArrayList<>();
        mWishlistContextMenuClickCallBack = wishlistContextMenuClickCallBack;
        mOnClickListener = new OnClickListenerForShareRemove();
    }

    @Override
    public int getCount() {
        return mWishListItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWishListItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WishListItem item = mWishListItemList.get(position);
        ViewHolder viewHolder;
        // A recycled view without a holder tag is treated like a missing one and replaced by a
        // fresh inflation.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.row_view_wishlist, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        updateRowView(viewHolder, item);
        // The tag is rewritten on every bind because recycled rows change position; the listener
        // uses it to index the current list.
        viewHolder.mContextualMenuView.setTag(position);
        viewHolder.mContextualMenuView.setOnClickListener(mOnClickListener);
        return convertView;
    }

    public void updateData(List<WishListItem> wishListItemList) {
        // Keeps the caller's list itself, so getView and the click listener both read whatever
        // that list holds at the time.
        mWishListItemList = wishListItemList;
        notifyDataSetChanged();
    }

    private void updateRowView(ViewHolder viewHolder, WishListItem item) {
        viewHolder.mProductTitleTV.setText(item.getTitle());
        // Concatenation with "" turns the selling price into text.
        viewHolder.mProductPriceTV.setText("" + item.getWishListProduct().getSellingPrice());
        UiHelper.getInstance().applyRupeeFontBoldStyle(viewHolder.mProductPriceTV);
        String productImage = item.getWishListProduct().getProductImageUrl();
        VolleyLib.setImageViewUrl(viewHolder.mProductIV, productImage, true);
    }

    private class ViewHolder {
        NetworkImageView mProductIV;
        TextView mProductPriceTV;
        TextView mProductTitleTV;
        View mContextualMenuView;

        public ViewHolder(View itemView) {
            mProductIV = itemView.findViewById(R.id.iv_wish_list_product);
            mProductTitleTV = itemView.findViewById(R.id.tv_wish_list_product_title);
            mProductPriceTV = itemView.findViewById(R.id.wish_list_product_price);
            mContextualMenuView = itemView.findViewById(R.id.wish_list_context_price_view);

        }
    }

    private class OnClickListenerForShareRemove implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the row position stored in getView.
            int position = (int) v.getTag();
            // Only the contextual-menu view is handled; clicks from any other id are ignored.
            switch (v.getId()) {
                case R.id.wish_list_context_price_view:
                    WishListItem wishListItem = mWishListItemList.get(position);
                    mWishlistContextMenuClickCallBack.onClicked(wishListItem, v);
                    break;
            }
        }
    }
}
