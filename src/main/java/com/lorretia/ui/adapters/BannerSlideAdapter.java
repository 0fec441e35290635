/*
 * Drives a row of page-indicator dots. setCount sets how many dots exist, and setDotIncrementally
 * sets which one is current. onBindViewHolder paints the dot at mSelected dark grey and every
 * other dot light grey, so the highlight moves only when the list is rebound.
 */
package com.lorretia.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorretia.activity.R;

public class BannerSlideAdapter extends RecyclerView.Adapter<BannerSlideAdapter.BannerSlideViewHolder> {

    private int mCount = 0;
    /**
     * Index of the dark dot; a value outside 0..mCount-1 leaves every dot light.
     */
    private int mSelected = 0;

    @Override public BannerSlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerSlideViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_slide_item_layout, null));
    }

    public void setCount(int count) {
        mCount = count;
        notifyDataSetChanged();
    }

    /**
     * The rebind that follows the assignment is what moves the highlight; for example,
     * setDotIncrementally(2) darkens the third dot.
     */
    public void setDotIncrementally(int currentIndexChange) {
        notifyDataSetChanged();
        mSelected = currentIndexChange;
        notifyDataSetChanged();
    }

    @Override public void onBindViewHolder(BannerSlideViewHolder holder, int position) {
        ImageView bannerDot = (ImageView) holder.slideDotView;
        bannerDot.setBackgroundResource(
            position == mSelected ? R.drawable.dot_darkgrey : R.drawable.dot_lightgrey);
    }

    @Override public int getItemCount() {
        return mCount;
    }

    public class BannerSlideViewHolder extends RecyclerView.ViewHolder {
        private View slideDotView;

        public BannerSlideViewHolder(View itemView) {
            super(itemView);

            slideDotView = itemView.findViewById(R.id.bannerSlideDotView);
        }
    }
}
