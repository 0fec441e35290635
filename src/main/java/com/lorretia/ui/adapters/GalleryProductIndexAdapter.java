package com.lorretia.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lorretia.activity.R;

/**
 * Index strip of an image gallery: one dot per page, the dot of the current page dark and the rest
 * light. When the gallery's second page is a video, that page shows a small play mark instead of a
 * dot, dimmed unless it is the current page.
 */
public class GalleryProductIndexAdapter extends BaseAdapter {

    private static final int DOT_SIZE_DP = 8;
    private static final int VIDEO_MARK_SIZE_DP = 14;
    private static final int VIDEO_POSITION = 1;
    private static final float UNSELECTED_VIDEO_ALPHA = 0.4F;

    private final Context mContext;
    private int mCount;
    private int mPosition;
    private boolean mIsVideo;

    public GalleryProductIndexAdapter(Context context, int count, int position) {
        mContext = context;
        mCount = Math.max(0, count);
        mPosition = position;
    }

    /**
     * Sets the number of pages; shown after notifyDataSetChanged.
     */
    public void setCount(int count) {
        mCount = Math.max(0, count);
    }

    /**
     * Marks the current page; shown after notifyDataSetChanged.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * True when the second page is a video; shown after notifyDataSetChanged.
     */
    public void setVideo(boolean isVideo) {
        mIsVideo = isVideo;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Integer getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView indexView;
        if (convertView instanceof ImageView) {
            indexView = (ImageView) convertView;
        } else {
            indexView = new ImageView(mContext);
            indexView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        boolean isSelected = position == mPosition;
        int sizeDp;
        if (mIsVideo && position == VIDEO_POSITION) {
            sizeDp = VIDEO_MARK_SIZE_DP;
            indexView.setImageResource(android.R.drawable.ic_media_play);
            indexView.setAlpha(isSelected ? 1F : UNSELECTED_VIDEO_ALPHA);
        } else {
            sizeDp = DOT_SIZE_DP;
            indexView.setImageResource(isSelected ? R.drawable.dot_darkgrey : R.drawable.dot_lightgrey);
            indexView.setAlpha(1F);
        }
        int size = Math.round(sizeDp * mContext.getResources().getDisplayMetrics().density);
        indexView.setLayoutParams(new Gallery.LayoutParams(size, size));
        indexView.setContentDescription(String.valueOf(position + 1));
        return indexView;
    }
}
