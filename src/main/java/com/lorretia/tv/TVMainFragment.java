/*
 * Runs the TV screen. On view creation it shows a blocking progress dialog and asks TVController
 * for the channel schedule list. The callback posts back to the UI thread and initTabView picks
 * one of two layouts. With more than one channel, the parent tabs swap child fragments in
 * frame_container. Otherwise a two-page ViewPager holds a schedule page and a TV page for the
 * first channel, linked to the same tabs. Both layouts start the controller's viewed-time
 * recording when the on-air view shows, and stop and publish it when it hides; onResume and
 * onPause do the same.
 */
package com.lorretia.tv;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.entities.InstaCouponDetails;
import com.lorretia.entities.TvChannelSchedule;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.ViewPagerAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.CustomViewPager;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.ui.controllers.TVController;
import com.lorretia.ui.fragments.BaseHomeFragment;
import com.lorretia.utils.LogUtil;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class TVMainFragment extends BaseHomeFragment {

    public static final HomeHelper.FragmentType TYPE = HomeHelper.FragmentType.TV;
    private static final String LOG_TAG = "TV_MAIN_FRAGMENT";
    /**
     * Argument key for a single channel name, read by TVScheduleFragment and set on both pager
     * pages; an empty string is passed when no channel is known.
     */
    public static String ChannelTypeKey = "CHANNEL_TYPE_KEY";
    /**
     * Argument key for the list of all channel names, given to every child fragment started in
     * tabbed mode.
     */
    public static String ChannelListKey = "CHANNEL_LIST_KEY";
    /**
     * Set by initTabView to true only when more than one channel arrived; onResume, onPause,
     * setPagingEnabled and changeTvToNormalState branch on it to choose the tabbed or pager path.
     */
    public static boolean isInnerTabRequired = false;
    /**
     * Static and shared across instances; assigned in initViewPager and cleared in onDestroy only
     * while it still belongs to that instance's view.
     */
    private static CustomViewPager mViewPager;
    /**
     * Index of the last page selected in the pager, used by changeTvToNormalState to find the
     * page's fragment.
     */
    private static int selectedPosition = 0;
    private static TvFragment mTvFragment;
    private TabLayout mTvParentTabs;
    private View mView;
    private TVController mTvController;
    /**
     * Tracks the tab in tabbed mode; starts true because initTabLayout selects On Air by default.
     */
    private boolean isOnAirTab = true;
    private ProgressDialog mProgressDialog;
    private List<TvChannelSchedule> mTvChannelScheduleList;
    /**
     * Stops the coupon dialog from showing again when this same instance recreates its view.
     */
    private boolean hasShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built on attach so it exists before onCreateView requests the schedule list;
        // mHomeActivity comes from the base class.
        mTvController = new TVController(mHomeActivity, TVFeature.getInstance());
        mTvFragment = new TvFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tv_main_fragment, container, false);

        initViewPager();

        /**
         * Progress dialog show
         */
        mProgressDialog = new ProgressDialog(mActivity, UiHelper.getResourceString(R.string.default_progress_bar_msg), true);
        // Not cancelable, so the screen stays covered until a callback dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // Starts empty, so a failure on first load still gives initTabView a list: size 0 takes
        // the pager path with empty channel names.
        mTvChannelScheduleList = new ArrayList<>();

        mTvController.getTvChannelScheduleList(getTvChannelDataCallback());


        // Tabs must exist before initTabView runs, since both of its paths use mTvParentTabs.
        initTabLayout();

        HomeActivity.tvBackButtonPressed = true;

        // Shows the coupon dialog from the "insta_coupon" argument at most once per instance.
        if (getArguments() != null && !hasShown) {
            InstaCouponDetails instaCouponDetails = (InstaCouponDetails) getArguments().getSerializable("insta_coupon");
            mHomeActivity.showInstaCouponDialog(instaCouponDetails);
            hasShown = true;
        }

        return mView;
    }

    private void initViewPager() {
        mViewPager = (CustomViewPager) mView.findViewById(R.id.viewpager);
    }

    private void initTabLayout() {
        mTvParentTabs = (TabLayout) mView.findViewById(R.id.tv_parent_tabs);
        mTvParentTabs.setVisibility(View.VISIBLE);
        // The second argument of addTab marks selection: Recent (index 0) is unselected and On Air
        // (index 1) is selected, the same indexes the pager pages and setCurrentTabFragment use.
        mTvParentTabs.addTab(mTvParentTabs.newTab().setText(getResourceString(R.string.recent_tv)), false);
        mTvParentTabs.addTab(mTvParentTabs.newTab().setText(getResourceString(R.string.on_air_tv)), true);
    }

    private ICallback<List<TvChannelSchedule>, String> getTvChannelDataCallback() {

        return new ICallback<List<TvChannelSchedule>, String>() {
            @Override
            public void success(final List<TvChannelSchedule> channelScheduleList) {
                // Views are touched here, so the work is posted to the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvChannelScheduleList = channelScheduleList;
                        initTabView();
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void failure(String errorMsg) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is left as it was (empty on first load), so the layout is built
                        // from the old data.
                        initTabView();
                        dismissProgressDialog();
                    }
                });
            }
        };
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }



    private void initTabView() {
        // Example: 3 channels take the tabbed path with TvOnAirFragment shown; 1 or 0 channels
        // take the pager path.
        if (mTvChannelScheduleList.size() > 1) {

            isInnerTabRequired = true;
            // The listener is attached after initTabLayout already selected On Air, so that
            // selection never fired it; the first child fragment is started directly below.
            mTvParentTabs.setOnTabSelectedListener(parentTabSelector);

            startFragment(new TvOnAirFragment());

        } else {

            isInnerTabRequired = false;
            setupViewPager(mViewPager);
            mViewPager.setOnPageChangeListener(onViewSwipe);
            // setupWithViewPager rebuilds the tabs from the adapter's page titles, replacing those
            // added in initTabLayout.
            mTvParentTabs.setupWithViewPager(mViewPager);
            // Opens on page 1 (On Air) in both pager and tabs, matching the default tab choice.
            mViewPager.setCurrentSelection(1);
            mTvParentTabs.getTabAt(1).select();

        }

    }


    /**
     * Each child gets the full channel list under ChannelListKey. Exceptions are logged and not
     * rethrown, so a failed transaction (for example a commit after state is saved) leaves the
     * container unchanged.
     */
    private void startFragment(Fragment fragment) {
        try {
            // frame_container is in this fragment's view, so its child manager replaces it and
            // nothing is added once this fragment has gone.
            FragmentTransaction childFragmentManager = getChildFragmentManager().beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putStringArrayList(ChannelListKey, getChannelList());
            fragment.setArguments(bundle);

            childFragmentManager.replace(R.id.frame_container, fragment);
            childFragmentManager.commit();
        } catch (Exception e) {
            LogUtil.getInstance().logE(LOG_TAG, "startFragment() :: TVMainFragment", e);
        }
    }

    private ArrayList<String> getChannelList() {
        ArrayList<String> channels = new ArrayList<>();

        // Names keep the order of the schedule list.
        for (TvChannelSchedule tvChannelSchedule : mTvChannelScheduleList) {
            channels.add(tvChannelSchedule.getChannelName());
        }
        return channels;
    }

    //Setup the view pager and tabs fragment
    private void setupViewPager(ViewPager viewPager) {

        // Titles and fragments are paired by index: 0 is Recent with the schedule page, 1 is On
        // Air with the TV page.
        List<String> fragmentTitleList = getFragmentTitleList();
        List<Fragment> fragmentList = getFragmentList();

        try {
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), fragmentList, fragmentTitleList);
            viewPager.setAdapter(adapter);
        } catch (Exception e) {
            // On failure the stack trace is printed and the pager is left without an adapter.
            e.printStackTrace();
        }
    }

    private List<Fragment> getFragmentList() {
        List<Fragment> fragmentList = new ArrayList<>();

        // This path only runs with at most one channel, so the first entry is used; an empty list
        // yields "" for both pages.
        if (mTvChannelScheduleList.size() > 0) {
            fragmentList.add(getTvScheduleFragment(mTvChannelScheduleList.get(0).getChannelName()));
            fragmentList.add(getTvFragment(mTvChannelScheduleList.get(0).getChannelName()));
        } else {
            fragmentList.add(getTvScheduleFragment(""));
            fragmentList.add(getTvFragment(""));
        }

        return fragmentList;
    }

    private TVScheduleFragment getTvScheduleFragment(String channelName) {
        TVScheduleFragment fragment = new TVScheduleFragment();
        Bundle args = new Bundle();
        args.putString(ChannelTypeKey, channelName);
        fragment.setArguments(args);

        return fragment;
    }

    private TvFragment getTvFragment(String channelName) {
        TvFragment fragment = new TvFragment();
        Bundle args = new Bundle();
        args.putString(ChannelTypeKey, channelName);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Get view pager tab titles
     *
     * @return string list
     */
    private List<String> getFragmentTitleList() {
        List<String> title = new ArrayList<>();
        title.add(0, getResourceString(R.string.recent_tv));
        title.add(1, getResourceString(R.string.on_air_tv));

        return title;
    }


    private ViewPager.OnPageChangeListener onViewSwipe = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called repeatedly while scrolling. Whenever the reported position is not 1, for
            // example while dragging from On Air toward Recent, the player on page 1 is paused;
            // otherwise trackClick is called on it.
            ViewPagerAdapter mPagerAdapter = (ViewPagerAdapter) mViewPager.getAdapter();
            Fragment fragment = mPagerAdapter.getFragment(1);

            if (fragment != null && fragment instanceof TvFragment) {
                if (position != 1) {
                    ((TvFragment) fragment).pausePlayer();
                } else {
                    ((TvFragment) fragment).trackClick();
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Kept for changeTvToNormalState.
            selectedPosition = position;
            // Leaving On Air stops and publishes viewed time; entering it starts recording again.
            if (position != 1) {

                GtmTracking.getInstance().trackScreen("Recently_aired");
                GtmTracking.getInstance().logEvent("liveTvRecentlyAired");

                mTvController.stopRecordingTvViewedTime();
                mTvController.publishTvViewedTime();


            } else {
                GtmTracking.getInstance().trackScreen("Live_tv");
                mTvController.startRecordingTvViewedTime();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    private TabLayout.OnTabSelectedListener parentTabSelector = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            setCurrentTabFragment(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Positions match the tabs from initTabLayout; any other position is ignored.
     */
    private void setCurrentTabFragment(int position) {

        switch (position) {
            case 0:
                isOnAirTab = false;
                mTvController.stopRecordingTvViewedTime();
                mTvController.publishTvViewedTime();
                startFragment(new TvRecentlyAiredFragment());
                break;
            case 1:
                isOnAirTab = true;
                mTvController.startRecordingTvViewedTime();
                startFragment(new TvOnAirFragment());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes recording only when On Air is visible: isOnAirTab in tabbed mode, pager page 1
        // otherwise.
        if (isInnerTabRequired ? isOnAirTab : mViewPager.getCurrentItem() == 1) {
            mTvController.startRecordingTvViewedTime();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the time recorded while On Air was visible is stopped and published.
        if (isInnerTabRequired ? isOnAirTab : mViewPager.getCurrentItem() == 1) {
            mTvController.stopRecordingTvViewedTime();
            mTvController.publishTvViewedTime();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resets the shared date choice and grid scroll state so the next schedule page opens at
        // the first date and the top of the list.
        TVScheduleFragment.mSelectedSpinnerPosition = 0;
        TVScheduleFragment.mProductListPosition = 0;

        // Drops the shared pager only if it still belongs to this fragment's view.
        if (mView != null && mViewPager == mView.findViewById(R.id.viewpager)) {
            mViewPager = null;
        }

    }


    @Override
    public HomeHelper.FragmentType getType() {
        return TYPE;
    }

    /**
     * In pager mode this toggles swiping on the shared pager, skipped when it has been cleared.
     */
    public void setPagingEnabled(boolean pagingEnabled) {

        if (!isInnerTabRequired) {
            if (mViewPager != null) {
                mViewPager.setPagingEnabled(pagingEnabled);
            }
        } else {
            new TvOnAirFragment().setPagingEnabled(pagingEnabled);
        }


    }

    public void changeTvToNormalState() {
        if (!isInnerTabRequired) {
            // The shared pager is cleared when its fragment is destroyed.
            if (mViewPager == null) {
                return;
            }
            ViewPagerAdapter mPagerAdapter = (ViewPagerAdapter) mViewPager.getAdapter();
            // Acts only when the last selected page is a TvFragment, which is page 1.
            Fragment fragment = mPagerAdapter.getFragment(selectedPosition);
            if (fragment != null && fragment instanceof TvFragment) {
                ((TvFragment) fragment).changeTvToNormalState();
            }
        } else {
            new TvOnAirFragment().changeTvToNormalState();
        }
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public String getScreenName() {
        return "TVMainFragment";
    }
}
