/*
 * Plays a stream URL in the layout's VideoView and drives its play/pause button, its buffering
 * spinner and a three-state screen mode (normal portrait, full portrait, full landscape).
 * prepare() must run first: it looks up every view and builds the info listener that the prepared
 * listener later attaches, so play, pause, resume, release and the state changes all rely on it.
 * Two flags, mPauseRequested and mReleaseRequested, decide whether a newly set path or a prepared
 * stream is actually started. The screen mode lives in the static mTvState, and
 * handleConfigurationChanged keeps it in step with device rotation.
 */
package com.lorretia.tv;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.utils.LogUtil;
import com.lorretia.utils.UiHelper;

public class VideoViewPlayer extends TvPlayer {

    private static final String LOG_TAG = "VIDEO_VIEW_PLAYER";

    /**
     * The values 1 and 2 equal Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE, which
     * handleConfigurationChanged relies on when it passes an orientation straight to
     * changeTvState.
     */
    public static final int STATE_NORMAL_PORTRAIT = 0;
    public static final int STATE_FULL_PORTRAIT = 1;
    public static final int STATE_FULL_LANDSCAPE = 2;

    private VideoView mVideoView;
    private ProgressBar mProgressBar;
    private ImageButton mPlayButton;
    private TextView mShowTimeTv;
    /**
     * mPauseRequested is set by pause() and by the button's pause branch, and cleared only by the
     * button's play branch; mReleaseRequested starts false and is changed only by release().
     */
    private boolean mPauseRequested = false, mReleaseRequested;
    private String mShowTimings;
    /**
     * Filled by getMetrics in prepareVideoView and in each state change; until one of those runs,
     * its sizes are zero.
     */
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private ImageButton mFullScreenButton;
    private ListView mListView;
    /**
     * The same LayoutParams object the VideoView holds, so the state methods edit it in place and
     * then reapply it.
     */
    private LinearLayout.LayoutParams mVideoViewParams;
    private TabLayout mTvInnerTabs;
    private TabLayout mTvParentTabs;
    /**
     * Static, so the screen mode outlives a player instance and is shared by all of them.
     */
    public static int mTvState;

    public VideoViewPlayer(Activity mActivity, View mParentView, TvFragment mTvFragment) {
        super(mActivity, mParentView, mTvFragment);
    }

    /**
     * Runs once the stream is ready: it starts playback only if no pause came in meanwhile and the
     * view is not already playing. The buffering listener is attached here because the MediaPlayer
     * is first handed over at this point.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (!mPauseRequested) {
                if (!mVideoView.isPlaying()) {
                    mProgressBar.setVisibility(View.GONE);
                    mVideoView.start();
                }
                updatePlayButtonState();
            }

            mp.setOnInfoListener(mOnInfoListener);
        }
    };

    @Override
    void prepare() {

        mTvState = getmTvState();
        mListView = (ListView) mActivity.findViewById(R.id.tv_onairProduct_listView);
        mTvParentTabs = (TabLayout) mActivity.findViewById(R.id.tv_parent_tabs);
        mTvInnerTabs = (TabLayout) mActivity.findViewById(R.id.on_air_internal_tabs);

        mVideoView = (VideoView) mParentView.findViewById(R.id.vv_tv);
        //no need to show a webview if a video view exists
        mVideoView.setVisibility(View.VISIBLE);
        mParentView.findViewById(R.id.wv_tv).setVisibility(View.GONE);
        mPlayButton = (ImageButton) mParentView.findViewById(R.id.button_tv_play);
        mFullScreenButton = (ImageButton) mParentView.findViewById(R.id.button_tv_full_screen);
        mShowTimeTv = (TextView) mParentView.findViewById(R.id.tv_tv_show_time);
        mProgressBar = (ProgressBar) mParentView.findViewById(R.id.pb_tv_progress);

        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTvState();
            }
        });

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
            }
        });
        // The cast requires the VideoView's parent to be a LinearLayout, or a ClassCastException
        // is thrown.
        mVideoViewParams = (LinearLayout.LayoutParams) mVideoView.getLayoutParams();

        // Shows the spinner between buffering start and end events and refreshes the button icon
        // on every info event; returning true reports each event as handled.
        mOnInfoListener = new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mProgressBar.setVisibility(View.VISIBLE);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mProgressBar.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                updatePlayButtonState();
                return true;
            }
        };
    }

    @Override
    public void play(String url) throws UnsupportedPlayerException {
        prepareVideoView(url);
    }

    @Override
    public void pause() {
        mPauseRequested = true;
        //below Honeycomb the playback is stopped instead of paused
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mVideoView.stopPlayback();
        } else {
            //pause
            mVideoView.pause();
        }
        updatePlayButtonState();
    }

    @Override
    public void resume() throws UnsupportedPlayerException {
        // Does nothing while a pause is requested, so after pause() the stream stays paused until
        // the play button clears the flag; with a null URL only the icon is refreshed.
        if (!mPauseRequested) {
            if (mUrl != null) {
                // Below Honeycomb pause() stopped playback, so the stream must be set up again
                // from mUrl rather than restarted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    prepareVideoView(mUrl);
                } else {
                    mVideoView.start();
                }
            }
            updatePlayButtonState();
        }
    }

    @Override
    public void release() {
        // If nothing is playing yet, the release is also recorded, so a later prepareVideoView
        // does not start playback.
        if (mVideoView.isPlaying()) {
            // Both branches stop playback and differ only in the flag, so a release while playing
            // leaves later prepareVideoView calls free to start.
            mVideoView.stopPlayback();
            mReleaseRequested = false;
        } else {
            mVideoView.stopPlayback();
            mReleaseRequested = true;
        }
    }

    /**
     * Toggles on the view's actual playing state, not on the flag. The play branch also clears
     * mPauseRequested and reports a play-button event with TvFragment.title to GtmTracking.
     */
    private void doPauseResume() {
        if (mVideoView.isPlaying()) {
            mPauseRequested = true;
            //below Honeycomb the playback is stopped instead of paused
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mVideoView.stopPlayback();
            } else {
                //pause
                mVideoView.pause();
            }
        } else {
            mPauseRequested = false;
            GtmTracking.getInstance().trackPdp("playButton", TvFragment.title);
            // Below Honeycomb the pause branch stopped playback, so resuming rebuilds the stream
            // from mUrl; an UnsupportedPlayerException is only logged, since a click handler
            // cannot rethrow it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mProgressBar.setVisibility(View.VISIBLE);
                try {
                    prepareVideoView(mUrl);
                } catch (UnsupportedPlayerException ex) {
                    LogUtil.getInstance().logE(LOG_TAG, ex.getMessage(), ex);
                }
            } else {
                // resume
                mVideoView.start();
            }
        }
        updatePlayButtonState();
    }

    /**
     * Stores the URL before setting the path, so mUrl holds the new value even when setVideoPath
     * fails. A NullPointerException or IndexOutOfBoundsException from that call surfaces as
     * UnsupportedPlayerException.
     */
    private void prepareVideoView(String url) throws UnsupportedPlayerException {
        try {
            mUrl = url;
            mVideoView.setVideoPath(mUrl);
        } catch (NullPointerException npe) {
            throw new UnsupportedPlayerException();
        } catch (IndexOutOfBoundsException e) {
            throw new UnsupportedPlayerException();
        }
        mProgressBar.setVisibility(View.GONE);
        // Playback starts only when neither a release nor a pause is pending; otherwise the path
        // is set, this call attaches no prepared listener and nothing plays.
        if (!mReleaseRequested && !mPauseRequested) {

            mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            // start() comes before the listener is set: VideoView keeps the start request until
            // preparation, and onPrepared starts again only if the view is not already playing.
            mVideoView.start();
            mVideoView.setOnPreparedListener(mOnPreparedListener);
            updatePlayButtonState();
        }
    }

    public void updateShowTiming(String showTimings) {
        mShowTimings = showTimings;
        displayShowTimings();
    }

    private void displayShowTimings() {
        // A null or empty timing string leaves the previous text on screen.
        if (!TextUtils.isEmpty(mShowTimings)) {
            mShowTimeTv.setText(mShowTimings);
        }
    }

    /**
     * The icon shows the action a tap will perform: pause while playing, play otherwise.
     */
    private void updatePlayButtonState() {
        if (mVideoView.isPlaying()) {
            mPlayButton.setImageResource(R.drawable.ic_media_pause);
        } else {
            mPlayButton.setImageResource(R.drawable.ic_media_play);
        }
    }

    /**
     * Unlike the private overload, it does not re-read the display or touch other views; it sizes
     * the video from the metrics last captured, e.g. 1080x1920 gives 1080x960.
     */
    public void changeToNormalPortrait()
    {
        mVideoViewParams.width = mDisplayMetrics.widthPixels;
        mVideoViewParams.height = mDisplayMetrics.heightPixels / 2;
        mVideoView.setLayoutParams(mVideoViewParams);
    }

    /**
     * Example: from full landscape (2) the button returns to normal portrait (0), not to full
     * portrait; any other stored value leaves the mode unchanged.
     */
    private void handleTvState() {
        int tvCurrentState = mTvState;
        if (tvCurrentState == STATE_FULL_PORTRAIT) {
            changeTvState(STATE_NORMAL_PORTRAIT);
        } else if (tvCurrentState == STATE_NORMAL_PORTRAIT) {
            changeTvState(STATE_FULL_PORTRAIT);
        } else if (tvCurrentState == STATE_FULL_LANDSCAPE) {
            changeTvState(STATE_NORMAL_PORTRAIT);
        }
    }

    /**
     * The new state is stored before the layout changes, and a value outside 0 to 2 is stored with
     * no layout change. The cast requires the list to sit in a LinearLayout.
     */
    public void changeTvState(int tvState) {

        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
        setmTvState(tvState);
        switch (tvState) {
            case STATE_NORMAL_PORTRAIT:
                changeToNormalPortrait(llParams, mDisplayMetrics, mVideoViewParams);
                break;
            case STATE_FULL_PORTRAIT:
                changeToFullPortrait(llParams, mDisplayMetrics, mVideoViewParams);
                break;
            case STATE_FULL_LANDSCAPE:
                changeToFullLandscape(llParams, mDisplayMetrics, mVideoViewParams);
        }
    }

    /**
     * Allows any sensor orientation, removes the list's margins, hides the list, the action bar,
     * the status bar and the tabs, then sizes the video to the whole display. mActivity must be a
     * HomeActivity, or the casts fail.
     */
    private void changeToFullLandscape(LinearLayout.LayoutParams llParams, DisplayMetrics displayMetrics, LinearLayout.LayoutParams videoViewParams) {

        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        llParams.setMargins(0, 0, 0, 0);

        mTvFragment.hideList();

        ((HomeActivity) mActivity).getSupportActionBar().hide();
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mTvParentTabs.setVisibility(View.GONE);
        if(TVMainFragment.isInnerTabRequired)
        {
            mTvInnerTabs.setVisibility(View.GONE);
        }

        ((HomeActivity) mActivity).onTvFullScreen();

        // The caller passes mDisplayMetrics itself, so this read also refreshes the shared
        // metrics.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        videoViewParams.width = displayMetrics.widthPixels;
        videoViewParams.height = displayMetrics.heightPixels;

        mVideoView.setLayoutParams(videoViewParams);

        mFullScreenButton.setImageResource(R.drawable.tv_minimise);

    }

    /**
     * Makes the same window changes as full landscape, but pushes the list down by 100 dp and
     * gives the video half the display height, e.g. 1080x1920 gives 1080x960.
     */
    private void changeToFullPortrait(LinearLayout.LayoutParams llparams, DisplayMetrics displayMetrics, LinearLayout.LayoutParams videoViewParams) {

        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        llparams.setMargins(0, UiHelper.dpToPx(100), 0, 0);

        mTvFragment.hideList();

        ((HomeActivity) mActivity).getSupportActionBar().hide();
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mTvParentTabs.setVisibility(View.GONE);
        if(TVMainFragment.isInnerTabRequired)
        {
            mTvInnerTabs.setVisibility(View.GONE);
        }

        ((HomeActivity) mActivity).onTvFullScreen();

        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        videoViewParams.width = displayMetrics.widthPixels;
        videoViewParams.height = displayMetrics.heightPixels / 2 ;
        mVideoView.setLayoutParams(videoViewParams);

        mFullScreenButton.setImageResource(R.drawable.tv_minimise);

    }

    /**
     * Locks portrait and restores the list, the action bar, the status bar and the tabs; inner
     * tabs reappear only under the same isInnerTabRequired condition under which the full-screen
     * states hid them.
     */
    private void changeToNormalPortrait(LinearLayout.LayoutParams llparams, DisplayMetrics displayMetrics, LinearLayout.LayoutParams videoViewParams) {

        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        llparams.setMargins(0, 0, 0, 0);

        mTvFragment.showList();

        ((HomeActivity) mActivity).getSupportActionBar().show();

        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mTvParentTabs.setVisibility(View.VISIBLE);
        if(TVMainFragment.isInnerTabRequired)
        {
            mTvInnerTabs.setVisibility(View.VISIBLE);
        }

        ((HomeActivity) mActivity).onTvNormalScreen();

        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        videoViewParams.width = displayMetrics.widthPixels;
        videoViewParams.height = displayMetrics.heightPixels / 2;
        mVideoView.setLayoutParams(videoViewParams);

        mFullScreenButton.setImageResource(R.drawable.tv_fullscreen);
    }


    /**
     * Acts only in the two full-screen states. Example: in full portrait (1), a rotation to
     * landscape (2) switches to full landscape, and ORIENTATION_UNDEFINED (0) maps to normal
     * portrait; in normal portrait, rotations are ignored.
     */
    @Override
    void handleConfigurationChanged(Configuration configuration) {
        int tvCurrentState = mTvState;
        // orientation values match the full-screen state constants
        if ((tvCurrentState == STATE_FULL_LANDSCAPE || tvCurrentState == STATE_FULL_PORTRAIT)
                && configuration.orientation != mTvState) {
            changeTvState(configuration.orientation);
        }
    }

    public int getmTvState() {
        return mTvState;
    }

    public void setmTvState(int mTvState) {
        VideoViewPlayer.mTvState = mTvState;
    }
}
