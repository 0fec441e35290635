/*
 * Builds one gallery page per product image URL. Each page is freshly inflated, shows a
 * placeholder image and starts a network load when the URL is non-null. A single LPG flag shows or
 * hides the tag overlay on every page alike.
 */
package com.lorretia.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.images.VolleyLib;

import java.util.List;

public class ProductImageGalleryAdapter extends BaseAdapter {

    private Activity mActivityContext;
    private List<String> mProductImageUrlList;
    private boolean isLPG;

    public ProductImageGalleryAdapter(Activity context, List<String> urlList) {
        mActivityContext = context;
        mProductImageUrlList = urlList;
    }

    public void setProductImageUrlList(List<String> newUrlList) {
        mProductImageUrlList = newUrlList;
    }

    public void setLPG(boolean isLPG )
    {
        this.isLPG = isLPG;
    }

    @Override
    public int getCount() {
        return mProductImageUrlList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the URL.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each page is inflated again with its own image request.
        View v = LayoutInflater.from(mActivityContext).inflate(R.layout.product_gallery_image, parent, false);
        NetworkImageView imageView = (NetworkImageView)v.findViewById(R.id.pdp_product_image);
        ImageView lpgTag = (ImageView)v.findViewById(R.id.iv_pdp_lpg);
        String url = mProductImageUrlList.get(position);
        // The placeholder is set before loading, so a null URL leaves the placeholder visible.
        imageView.setImageResource(R.drawable.place_holder);
        if (url != null){
            VolleyLib.setImageViewUrl(imageView, url, true);
        }

        // The flag applies to every position, so all pages show the tag or none do.
        if(isLPG)
        {
            lpgTag.setVisibility(View.VISIBLE);
        }else
        {
            lpgTag.setVisibility(View.GONE);
        }
        return v;
    }
}
