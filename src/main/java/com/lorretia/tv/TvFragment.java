/*
 * Shows one channel's live TV player above a list of its on-air products, and keeps that list
 * current while the screen is resumed. onAttach builds the controller, onCreateView inflates the
 * list and requests the products, and onActivityCreated builds a TvHandler, which adds the player
 * as the list header and starts playback. onResume starts a Timer that re-requests the products
 * every minute, and onPause cancels it and pauses the player. Each response is posted to the UI
 * thread, where a non-empty product list replaces the adapter and updates the show timing shown by
 * the player.
 */
package com.lorretia.tv;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.cart.AddEditCartDialog;
import com.lorretia.entities.Product;
import com.lorretia.entities.TVProduct;
import com.lorretia.services.scheduler.EventLimiter;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.CategoryItemAdapter;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.TVController;
import com.lorretia.ui.fragments.BaseFragment;
import com.lorretia.utils.DateUtils;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TvFragment extends BaseFragment {

    private static final String LOG_TAG = "TV_ON_AIR_FRAGMENT";
    /**
     * Equals 1 × 60 × 1000 = 60,000 ms, the period of the refresh timer started in
     * scheduleAutoUpdate.
     */
    private static final long UPDATE_PRODUCT_LIST_FIRING_RATE = 1L * 60L * 1000L;

    private TVController mController;
    private TvHandler mTvHandler;
    private ListView mProductLv;
    private View mView;
    private CategoryItemAdapter mCategoryItemAdapter;
    private TVProduct mTvProduct;
    private String mChannelName;
    /**
     * Static, so it is shared by every TvFragment; it holds the first product's title from
     * whichever fragment last got a non-empty response.
     */
    public static String title = "";

    public static final String SCREEN_NAME = "ON_AIR_FRAGMENT";

    private EventLimiter mUpdateProductListEvent = null;
    private boolean mRefreshProductList;
    private Timer mLiveTVScheduleTimer;
    private TimerTask mScheduleTvChannelTask;
    private boolean isTvScheduleTaskRunning = false;

    /**
     * Limits the trackPdp call in the success callback to the first non-empty response of this
     * instance; trackClick is not limited by it.
     */
    private boolean fired = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This controller is used by the refresh timer and by TvHandler; reloadData builds its own
        // controller but reports to the same kind of callback.
        mController = new TVController(mActivity, TVFeature.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mView = inflater.inflate(R.layout.tv_fragment, container, false);
        initViews();
        // The arguments must contain ChannelTypeKey, otherwise get returns null and toString
        // throws.
        mChannelName = getArguments().get(TVMainFragment.ChannelTypeKey).toString();
        reloadData();
        return mView;
    }

    public void reloadData()
    {
        mChannelName = getArguments().get(TVMainFragment.ChannelTypeKey).toString();
        new TVController(mActivity, TVFeature.getInstance())
                .getTvOnAirProducts(getTvProductsCallback(), mChannelName);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The handler is built before super, and onConfigurationChanged, onPause and onDestroyView
        // dereference mTvHandler without a null check.
        setupTv();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        mTvHandler.handleTvOrientation(configuration);
        super.onConfigurationChanged(configuration);
    }

    private void initViews() {
        mProductLv = (ListView) mView.findViewById(R.id.tv_onairProduct_listView);
        mProductLv.setFocusable(false);
    }

    private void setupTv() {
        prepareTv();
        mController.startRecordingTvViewedTime();
    }

    private void prepareTv() {
        // Guards against running setup twice, which would add a second header to the list and
        // start another player.
        if (mTvHandler == null) {
            mTvHandler = new TvHandler(mActivity, mController, mProductLv, TvFragment.this);
            mTvHandler.setup();
        }
    }

    private void scheduleAutoUpdate(final String channelName) {

        mRefreshProductList = true;
        // Set when scheduling so onResume does not start a second timer while this one is live.
        isTvScheduleTaskRunning = true;
        mLiveTVScheduleTimer = new Timer();
        mScheduleTvChannelTask = new TimerTask() {
            @Override
            public void run() {
                // refresh only while the player is in its normal state
                if (mRefreshProductList && ( VideoViewPlayer.mTvState == VideoViewPlayer.STATE_NORMAL_PORTRAIT ) ) {
                    // The request starts from the Timer thread; the callback then posts its work
                    // to the UI thread.
                    mController.getTvOnAirProducts(getTvProductsCallback(),channelName);
                }
            }
        };
        // The first run comes after 10 ms and the rest every 60,000 ms. A cancelled Timer cannot
        // be scheduled again, so each call creates a new Timer.
        mLiveTVScheduleTimer.scheduleAtFixedRate(mScheduleTvChannelTask, 10L, UPDATE_PRODUCT_LIST_FIRING_RATE);
    }

        @Override
    public void onResume() {
            super.onResume();
            // onActivityCreated runs before onResume, so this branch normally finds the handler
            // already built by prepareTv.
            if (mTvHandler == null) {
                mTvHandler = new TvHandler(mActivity, mController, mProductLv, this);
            }
        mRefreshProductList = true;
        trackView();
        if(!isTvScheduleTaskRunning) {
            scheduleAutoUpdate(mChannelName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mRefreshProductList = false;
        mTvHandler.pause();
        // Cleared so that the next onResume schedules a fresh timer, because the current one is
        // cancelled just below.
        this.isTvScheduleTaskRunning = false;
        if (mLiveTVScheduleTimer != null) {
            mLiveTVScheduleTimer.cancel();
        }
        if (mScheduleTvChannelTask != null) {
            mScheduleTvChannelTask.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the player before the view hierarchy that holds its header view is torn down.
        mTvHandler.releasePlayer();
        super.onDestroyView();
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

        @Override
    public String getScreenName() {
        return "TVOnAirView";
    }

    /**
     * A new callback is created for each request. Both paths post to the UI thread, because
     * responses may arrive on the Timer's thread.
     */
    private ICallback<TVProduct, String> getTvProductsCallback() {
        return new ICallback<TVProduct, String>() {
            @Override
            public void success(final TVProduct tvProduct) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new adapter is built on every response. On an empty response
                        // mTvProduct and the adapter field are kept, and the list keeps showing
                        // its previous adapter.
                        CategoryItemAdapter adapter = getCategoryItemAdapter(tvProduct.getProduct());
                        adapter.setViewType(CategoryItemAdapter.CategoryType.TV_ON_AIR_VIEW);
                        if (adapter.getCount() > 0) {
                            mTvProduct = tvProduct;
                            mCategoryItemAdapter = adapter;
                            // The first product drives the tracking event, the static title and
                            // the show timing. For example, with three products only item 0 is
                            // used.
                            Product product = mCategoryItemAdapter.getItem(0);

                            if (!fired) {
                                fired = true;
                                GtmTracking.getInstance().trackPdp("liveTvOnAir", product.getTitle());
                            }

                            title = product.getTitle();
                            
                            String showTiming = DateUtils.getFormattedTVShowTime(
                                    product.getTvShowProperties().getStartTime(),
                                    product.getTvShowProperties().getEndTime());
                            mTvHandler.setShowTiming(showTiming);
                            mProductLv.setAdapter(mCategoryItemAdapter);
                        }
                    }
                });
            }

            @Override
            public void failure(final String result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a visible fragment shows the snackbar, so pager pages that are not
                        // on screen stay silent on failure.
                        if(isVisible()) {
                            // A null result gets a fixed message; any other result is mapped from
                            // a status code to a message by UiHelper.
                            if (result == null) {
                                Utils.showSnackBar(mView, "Currently Service Not Available");
                            } else {
                                Utils.showSnackBar(mView, UiHelper.convertEntityStatusCodeToMsg(result));
                            }
                        }
                    }
                });
            }
        };
    }

    public void pausePlayer() {
        mTvHandler.pause();
    }

    public void trackClick() {
        // Tracks the first product on every call, unlike the once-only event in the success
        // callback.
        if(mCategoryItemAdapter != null && mCategoryItemAdapter.getCount() > 0)
        {
            Product product = mCategoryItemAdapter.getItem(0);
            GtmTracking.getInstance().trackPdp("liveTvOnAir", product.getTitle());
        }
    }

    public CategoryItemAdapter getCategoryItemAdapter(List<Product> productList) {
        // Each adapter gets its own add-to-cart callback, which opens the cart dialog for the
        // tapped product.
        CategoryItemAdapter adapter = new CategoryItemAdapter(mActivity, getAddToCartButtonCallback());
        adapter.addProductList(productList);
        adapter.notifyDataSetChanged();
        return adapter;
    }

    /**
     *
     *  show dialog is being called from here.
     */
    private IAddToCartButtonCallback getAddToCartButtonCallback() {
        return new IAddToCartButtonCallback() {
            @Override
            public void getAddCartItem(String code, String productName) {
                // The dialog is shown first, and the home controller is then given the product
                // code and the dialog to fill in.
                AddEditCartDialog addCartDialog = new AddEditCartDialog(mActivity, productName, "TV_LIVE");
                addCartDialog.showDialog();
                ((HomeActivity) mActivity).getHomeController().getProductDetailsOnAddToCart(code,addCartDialog);
            }
        };
    }

    public void releaseTv() {
        if (mTvHandler != null) {
            mTvHandler.releasePlayer();
        }
    }

    public void hideList() {
        // Requires at least one non-empty response first, because mCategoryItemAdapter is null
        // until then.
        mCategoryItemAdapter.clearProductList();
        mView.setBackgroundColor(Color.BLACK);
    }

    public void showList() {
        // Re-adds the products of the last non-empty response, so the list matches what hideList
        // cleared.
        mCategoryItemAdapter.addProductList(mTvProduct.getProduct());
        mView.setBackgroundColor(Color.WHITE);
    }

    public void changeTvToNormalState() {
        // Passes 0 to the handler, which forwards it only when the player is a VideoViewPlayer.
        mTvHandler.changeTvState(0);
    }
}
