/*
 * Builds a tab strip over a pager with one TVScheduleFragment per channel from the arguments, with
 * tab labels from TVFeature. Unlike the on-air screen, it keeps no static state, installs no
 * page-change listener and pauses no players. Each page receives its channel under ChannelTypeKey.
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

import java.util.ArrayList;
import java.util.List;

public class TvRecentlyAiredFragment extends Fragment {

    private TabLayout mTabs;

    private ViewPager mViewPager;

    private ArrayList<String> mChannelList;

    private View mMainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recent_tv_layout, container, false);
        mMainView = view;
        mTabs = (TabLayout) mMainView.findViewById(R.id.recent_internal_tabs);
        mViewPager = (ViewPager) mMainView.findViewById(R.id.recent_viewPager);
        // The arguments must carry ChannelListKey, or the list is null and the for-each in
        // getFragmentList throws.
        mChannelList = getArguments().getStringArrayList(TVMainFragment.ChannelListKey);
        initTabView();
        return view;
    }

    private void initTabView() {
        setupRecentTvPager(mViewPager);
        // The adapter is set first, because setupWithViewPager builds the tabs from the pager's
        // adapter.
        mTabs.setupWithViewPager(mViewPager);
    }

    private void setupRecentTvPager(ViewPager viewPager) {
        // Labels and pages are built from separate sources: the labels from TVFeature and the
        // pages from the channel argument list.
        List<String> categoryList = TVFeature.getInstance().getDisplayLabel();
        List<Fragment> fragmentList = getFragmentList();
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(),fragmentList, categoryList));
    }

    private List<Fragment> getFragmentList() {
        List<Fragment> fragmentList = new ArrayList<>();
        for(String channel : mChannelList) {
            fragmentList.add(getRelevantTvScheduleFragment(channel));
        }
        return fragmentList;
    }

    /**
     * Each schedule page gets its channel string under the same ChannelTypeKey that TvFragment
     * reads.
     */
    private TVScheduleFragment getRelevantTvScheduleFragment(String channel) {
        TVScheduleFragment tvScheduleFragment = new TVScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TVMainFragment.ChannelTypeKey, channel);
        tvScheduleFragment.setArguments(bundle);
        return tvScheduleFragment;
    }
}
