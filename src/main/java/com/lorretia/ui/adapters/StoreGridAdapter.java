/*
 * Shows each online store's promo image in a RecyclerView grid and passes taps to a click callback
 * after logging an offer-click analytics event. updateData swaps the list and redraws every item.
 * Each bind takes an image URL from DeviceUtils.getRelevantImage, loads it through VolleyLib, and
 * stores the store as the image view's tag.
 */
package com.lorretia.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.callbacks.IClickCallback;
import com.lorretia.utils.DeviceUtils;

import java.util.List;

/**
 * Grid view adapter for Online Stores.
 *
 * @see android.support.v7.widget.RecyclerView
 */
public class StoreGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;

    private List<HomeAdapter.Store> mStores;

    private IClickCallback<HomeAdapter.Store> mItemClickCallback;

    public StoreGridAdapter(Activity activity, List<HomeAdapter.Store> stores,
                            IClickCallback<HomeAdapter.Store> itemClickCallback) {
        mActivity = activity;
        mStores = stores;
        mItemClickCallback = itemClickCallback;
    }

    /**
     * Update adapter data source.
     *
     * @param stores new data source.
     */
    public void updateData(List<HomeAdapter.Store> stores) {
        // The new list is kept by reference and the whole grid is redrawn.
        mStores = stores;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.shop_by_store_view, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int i) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.bindData(mStores.get(i), i);
    }

    @Override
    public int getItemCount() {
        return mStores.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal adapter positions.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView storeIv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            storeIv = itemView.findViewById(R.id.iv_store);
        }

        public void bindData(final HomeAdapter.Store store, final int position) {

            // The URL comes from the image that DeviceUtils.getRelevantImage chooses among the
            // store's promo images for this activity.
            String imageUrl = DeviceUtils.getRelevantImage(store.getPromoConfig().getImages(), mActivity).getUrl();

            VolleyLib.setImageViewUrl(storeIv, imageUrl, true);

            // A new listener replaces the old one on every bind, so the captured position always
            // belongs to the latest bind.
            storeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The store is read back from the tag set below; since the tag is set on the
                    // same bind, it matches the captured position.
                    HomeAdapter.Store store = (HomeAdapter.Store)view.getTag();

                    GtmTracking.getInstance().trackOfferClick(store.getPromoConfig().getPromoCode(), store.getPromoConfig().getPromoTitle(),
                            store.getPromoConfig().getWebPromoType(), position);

                    mItemClickCallback.onClick(store);
                }
            });
            storeIv.setTag(store);


        }
    }
}
