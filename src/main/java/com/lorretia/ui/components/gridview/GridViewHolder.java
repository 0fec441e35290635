/*
 * Holds a grid row whose only bound view is the NetworkImageView with id offer_iv, exposed so an
 * adapter can load an image into it.
 */
package com.lorretia.ui.components.gridview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;

public class GridViewHolder extends RecyclerView.ViewHolder {
    public NetworkImageView bannerIv;

    public GridViewHolder(View itemView) {
        super(itemView);
        bannerIv=(NetworkImageView) itemView.findViewById(R.id.offer_iv);
    }
}
