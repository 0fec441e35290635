/*
 * Shows the items of one Offer as a horizontal strip inside a home-screen row, with a 5dp divider
 * between items. The caller supplies the tap listener and add-to-cart callback, which go straight
 * to TsoHalfViewListAdapter, so the enclosing screen decides what a tap does.
 */
package com.lorretia.ui.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorretia.activity.R;
import com.lorretia.entities.Offer;
import com.lorretia.ui.adapters.TsoHalfViewListAdapter;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.ICustomViewClick;

public class TsoHalfViewProvider extends RecyclerView.ViewHolder {
    private RecyclerView recyclerView;
    private TsoHalfViewListAdapter adapter;
    private Context mContext;
    private LinearLayoutManager linearLayoutManager;
    int lastVisibleEnd = -1;


    public TsoHalfViewProvider(@NonNull View itemView, ICustomViewClick<Offer> groupItemListener, IAddToCartButtonCallback addToCartListener) {
        super(itemView);
        mContext = itemView.getContext();
        recyclerView = itemView.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.devider_5dp));
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new TsoHalfViewListAdapter(mContext, groupItemListener, addToCartListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hands the offer and hero position to the adapter each time the row is bound. The adapter is
     * set in the constructor.
     */
    public void bindData(Offer data, int heroPosition) {
        if (adapter != null) {
            adapter.updateData(data, heroPosition);
        }
    }
}
