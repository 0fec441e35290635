/*
 * Wraps a TvPlayer for TvFragment: it inflates the player layout, places it as the product list's
 * header, and forwards pause, release, orientation, state and show-timing calls to the player.
 * setup must run before the other methods, since they use mPlayer.
 */
package com.lorretia.tv;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;

import com.lorretia.activity.R;
import com.lorretia.application.HS18Application;
import com.lorretia.common.DatabaseKeyValueKeys;
import com.lorretia.ui.controllers.TVController;

public class TvHandler {

    private static final String LOG_TAG = "TV_HANDLER";
    private String mUrl;
    private TVController mController;
    private Activity mActivity;
    private View mContentView;
    private ListView mListView;
    private TvPlayer mPlayer;
    private TvFragment mTvFragment;

    public TvHandler(Activity activity, TVController controller, ListView listView,
                     TvFragment tvFragment) {
        mController = controller;
        mActivity = activity;
        mListView = listView;
        mTvFragment = tvFragment;
        // The list is passed only for layout parameters (attach is false); setup attaches the view
        // as a header.
        mContentView = mActivity.getLayoutInflater().inflate(R.layout.tv_view, mListView, false);
    }

    public void setup() {
        // The header is added before TvFragment sets an adapter, which it does only after a
        // successful response.
        mListView.addHeaderView(mContentView);
        mPlayer = TvPlayer.getInstance(mActivity, mContentView, mTvFragment);
        mPlayer.prepare();
        // The stream URL comes from the application's key-value table under LIVE_VIDEO_URL.
        mUrl = HS18Application.getKeyValueTable().get(
                DatabaseKeyValueKeys.LIVE_VIDEO_URL.name());
        try {
            mPlayer.play(mUrl);
        } catch (TvPlayer.UnsupportedPlayerException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        mPlayer.pause();
    }

    public void releasePlayer()
    {
        mPlayer.release();
    }

    public void changeTvState(int state) {
        // Only VideoViewPlayer takes state changes and show timing; for any other player this
        // method and setShowTiming do nothing.
        if (mPlayer instanceof VideoViewPlayer) {
            ((VideoViewPlayer) mPlayer).changeTvState(state);
        }
    }

    public void handleTvOrientation(Configuration configuration) {
        mPlayer.handleConfigurationChanged(configuration);
    }

    public void setShowTiming(String showTiming) {
        if (mPlayer instanceof VideoViewPlayer) {
            ((VideoViewPlayer) mPlayer).updateShowTiming(showTiming);
        }
    }
}
