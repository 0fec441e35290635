/*
 * Builds a tab strip over a swipeable pager with one TvFragment per channel from the arguments,
 * with tab labels from TVFeature. While pages scroll, it pauses the player of the page paired with
 * the current position, and at creation it pauses the player on page index 1. The pager and the
 * last scrolled position are static, so changeTvToNormalState and setPagingEnabled act on the most
 * recently created pager from any instance.
 */
package com.lorretia.tv;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorretia.activity.R;
import com.lorretia.ui.adapters.ViewPagerAdapter;
import com.lorretia.ui.components.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class TvOnAirFragment extends Fragment {
    /**
     * Static and shared across instances. It is written on each scroll and read by
     * changeTvToNormalState, and it starts at 0 until a scroll happens.
     */
    private static int selectedPosition;
    private View mView;
    private TabLayout mTabs;
    /**
     * Static, so setPagingEnabled and changeTvToNormalState act on the most recently created
     * pager. It is cleared when its fragment is destroyed.
     */
    private static CustomViewPager mViewPager;
    private ArrayList<String> mChannelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tv_on_air_fragment, container, false);
        mTabs = (TabLayout) mView.findViewById(R.id.on_air_internal_tabs);
        mViewPager = (CustomViewPager) mView.findViewById(R.id.on_air_viewPager);
        // Each string in this list becomes one TvFragment page, in order.
        mChannelList = getArguments().getStringArrayList(TVMainFragment.ChannelListKey);
        initTabView();
        return mView;
    }

    private void initTabView() {
        setupOnAirTvPager(mViewPager);
        mViewPager.setOnPageChangeListener(innerViewSwipe);
        mTabs.setupWithViewPager(mViewPager);
        // Runs after the adapter is set, so getFragment has a populated adapter to look up.
        initialPausePlayer();
    }

    private void initialPausePlayer() {
        ViewPagerAdapter adapter = (ViewPagerAdapter) mViewPager.getAdapter();
        // Looks up page index 1 and pauses it only if that fragment exists and is a TvFragment.
        Fragment fragment = adapter.getFragment(1);
        if(fragment != null && fragment instanceof TvFragment)
        {
            ((TvFragment) fragment).pausePlayer();
        }
    }

    private ViewPager.OnPageChangeListener innerViewSwipe = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ViewPager reports here the index of the leftmost page on screen during a scroll.
            selectedPosition = position;
            // pause the player on the other page
            pauseVideoPlayer(position^1);
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void setupOnAirTvPager(ViewPager viewPager) {

        // Tab labels come from TVFeature rather than from the channel list; the pages come from
        // the channel arguments.
        List<String> categoryList = TVFeature.getInstance().getDisplayLabel();
        List<Fragment> fragmentList = getFragmentList();
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragmentList, categoryList));
    }

    private List<Fragment> getFragmentList() {
        List<Fragment> fragmentList = new ArrayList<>();
        for(String channel : mChannelList) {
            fragmentList.add(getRelevantTvFragment(channel));
        }
        return fragmentList;
    }

    /**
     * The child reads ChannelTypeKey in onCreateView and again in reloadData.
     */
    private TvFragment getRelevantTvFragment(String channel) {
        TvFragment tvFragment = new TvFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TVMainFragment.ChannelTypeKey, channel);
        tvFragment.setArguments(bundle);
        return tvFragment;
    }

    private void pauseVideoPlayer(int position) {
        ViewPagerAdapter adapter = (ViewPagerAdapter) mViewPager.getAdapter();
        Fragment fragment = adapter.getFragment(position);
        if(fragment != null && fragment instanceof TvFragment)
        {
            ((TvFragment) fragment).pausePlayer();
        }
    }

    public void changeTvToNormalState() {
        // The shared pager is null before any onCreateView and after onDestroy clears it.
        if(mViewPager == null)
        {
            return;
        }
        ViewPagerAdapter adapter = (ViewPagerAdapter) mViewPager.getAdapter();
        // Uses the position from the last scroll, which may have been recorded by another instance
        // because the field is static.
        Fragment fragment = adapter.getFragment(selectedPosition);
        if(fragment != null && fragment instanceof TvFragment)
        {
            ((TvFragment) fragment).changeTvToNormalState();
        }
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        if(mViewPager != null)
        {
            mViewPager.setPagingEnabled(pagingEnabled);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shared pager only if it still belongs to this fragment's view.
        if(mView != null && mViewPager == mView.findViewById(R.id.on_air_viewPager))
        {
            mViewPager = null;
        }
    }
}
