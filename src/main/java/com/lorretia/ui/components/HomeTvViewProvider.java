/*
 * A RecyclerView row holder for the home page live TV tile. bindData takes the channel deal list
 * from the tile data map, builds one HomeLiveTvFragment per deal in a ViewPager and links the tab
 * strip to that pager. With fewer than two deals the tabs are hidden and each fragment shows its
 * own title; otherwise the tabs show and the fragment titles are hidden. The deal list and the
 * cart callback are static, so the most recent bind is shared by every instance and read from
 * elsewhere through the static getters.
 */
package com.lorretia.ui.components;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorretia.activity.R;
import com.lorretia.entities.ChannelsDeal;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.HomeAdapter;
import com.lorretia.ui.adapters.ViewPagerAdapter;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.fragments.HomeLiveTvFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeTvViewProvider extends RecyclerView.ViewHolder {

    public static boolean mExpanded;
    /**
     * Replaced on every bindData, so getChannelDeal reflects the row bound most recently.
     */
    private static List<ChannelsDeal> mChannelDeals = new ArrayList<>(); // store the channel deal information
    private static IAddToCartButtonCallback mAddToCartCallback;
    private TabLayout mLiveTvTabs;
    private ViewPager mViewPager;
    private Context mContext;

    public HomeTvViewProvider(@NonNull View view) {
        super(view);
        this.mContext = view.getContext();
        mLiveTvTabs = (TabLayout) view.findViewById(R.id.home_tv_tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.home_tv_viewpager);
    }

    public void bindData(HashMap<HomeAdapter.viewTileType, Object> data, IAddToCartButtonCallback addToCartCallback){
        mAddToCartCallback = addToCartCallback;
        // The LIVE_TV entry is expected to hold a List<ChannelsDeal>; the cast is unchecked.
        mChannelDeals = (List<ChannelsDeal>) data.get(HomeAdapter.viewTileType.LIVE_TV);
        setupTvPager(mViewPager);
        // Runs after the pager's adapter is set, so the tabs are built from that adapter.
        mLiveTvTabs.setupWithViewPager(mViewPager);
        // With one deal the tabs are hidden; with two or more they are shown.
        if(mChannelDeals.size() < 2) {
            mLiveTvTabs.setVisibility(View.GONE);
        } else {
            mLiveTvTabs.setVisibility(View.VISIBLE);
        }
    }

    private void setupTvPager(ViewPager viewPager) {
        List<String> titleString = getFragmentTitleList();
        List<Fragment> fragments = getFragmentList();
        // The view's context must be a HomeActivity for its fragment manager, or this cast throws
        // ClassCastException.
        ViewPagerAdapter adapter = new ViewPagerAdapter(((HomeActivity) mContext).getSupportFragmentManager(), fragments, titleString);
        viewPager.setAdapter(adapter);
    }

    private List<Fragment> getFragmentList() {
        List<Fragment> fragments = new ArrayList<>();
        boolean isVisible = false;
        // With a single deal and no tabs, the fragment shows its own title in their place.
        if (mChannelDeals.size() < 2) {
            isVisible = true;
        }
        for (ChannelsDeal channelsDeal : mChannelDeals) {
            Fragment fragment = getHomeTvFragment(channelsDeal.getChannel(), isVisible, channelsDeal.getDisplayLabel());
            fragments.add(fragment);
        }
        return fragments;
    }

    private HomeLiveTvFragment getHomeTvFragment(String channelName, boolean isTitleReq, String displayLabel) {
        HomeLiveTvFragment homeTvFragment;
        homeTvFragment = new HomeLiveTvFragment();
        homeTvFragment.setTitleVisibility(isTitleReq);
        homeTvFragment.setTitle(displayLabel);
        Bundle bundle = new Bundle();
        // Each fragment reads its channel name from the "channel" argument.
        bundle.putString("channel", channelName);
        homeTvFragment.setArguments(bundle);
        return homeTvFragment;
    }

    /**
     * Titles follow the same order as the fragments, so tab i labels page i.
     */
    private List<String> getFragmentTitleList() {
        List<String> titles = new ArrayList<>();
        for(ChannelsDeal channelsDeal : mChannelDeals){
            titles.add(channelsDeal.getDisplayLabel());
        }
        return titles;
    }

    /**
     * Prefers the last bound list when it is non-empty; otherwise it falls back to the startup
     * cache. The stored list itself is returned, not a copy.
     */
    public static List<ChannelsDeal> getChannelDeal() {
        List<ChannelsDeal> items = new ArrayList<>();
        if(mChannelDeals != null && mChannelDeals.size() > 0) {
            items = mChannelDeals;
        } else {
            items = StartupFeature.getInstance().getCacheData().getChannelDataList().getChannelsDeal();
        }
        return items;
    }

    public static IAddToCartButtonCallback getAddToCartCallback() {
        return mAddToCartCallback;
    }
}
