/*
 * Builds each page's view only when the ViewPager asks for it and removes it when the pager lets
 * that page go, so only the pages the pager keeps alive exist at once.
 */
package com.lorretia.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorretia.images.VolleyLib;
import com.lorretia.ui.components.TouchImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the product images full screen, one zoomable image per URL, on black. Each image loads
 * from the network with the placeholder showing until it arrives.
 */
public class FullScreenGalleryAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mUrlList;

    public FullScreenGalleryAdapter(Context context, List<String> urlList) {
        mContext = context;
        // A null list becomes an empty one, so getCount returns 0 and the pager shows no pages
        // instead of failing.
        mUrlList = urlList != null ? urlList : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return mUrlList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page's key, so identity comparison
        // matches a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(mContext);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        VolleyLib.setImageViewUrl(imageView, mUrlList.get(position), true);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the TouchImageView returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
