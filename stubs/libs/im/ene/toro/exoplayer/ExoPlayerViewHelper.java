/*
 * Stand-in for the Toro library's ExoPlayerViewHelper (not served by any registry): plays one media
 * URI with ExoPlayer in the player's PlayerView. It builds and prepares a SimpleExoPlayer on
 * initialize, plays, pauses and releases it, and reports ExoPlayer's state changes to the
 * ToroPlayer.EventListener callbacks.
 */
package im.ene.toro.exoplayer;

import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.helper.ToroPlayerHelper;
import im.ene.toro.media.PlaybackInfo;

/**
 * Drives one SimpleExoPlayer for a ToroPlayer whose view must be a PlayerView. initialize builds
 * the player once, seeks to any saved window and position, and prepares it paused. play and pause
 * set playWhenReady, and play prepares the media again when the player is idle. release keeps the
 * current point if the player is not idle, then detaches and frees the player. The listener
 * compares each playWhenReady or state change with the last pair seen and turns it into at most
 * one buffering, playing, paused or completed event.
 */
public class ExoPlayerViewHelper extends ToroPlayerHelper {

    private final PlayerView playerView;
    private final Uri mediaUri;
    private final PlaybackInfo playbackInfo = new PlaybackInfo();
    private SimpleExoPlayer exoPlayer;
    private boolean lastPlayWhenReady;
    private int lastState = Player.STATE_IDLE;

    private final Player.Listener exoListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (exoPlayer != null) {
                report(exoPlayer.getPlayWhenReady(), state);
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            if (exoPlayer != null) {
                report(playWhenReady, exoPlayer.getPlaybackState());
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            dispatchFirstFrameRendered();
        }
    };

    public ExoPlayerViewHelper(ToroPlayer player, Uri mediaUri) {
        super(player);
        View view = player.getPlayerView();
        if (!(view instanceof PlayerView)) {
            throw new IllegalArgumentException("The player's view must be an ExoPlayer PlayerView");
        }
        if (mediaUri == null) {
            throw new IllegalArgumentException("mediaUri is null");
        }
        this.playerView = (PlayerView) view;
        this.mediaUri = mediaUri;
    }

    /** Builds and prepares the player, without starting it, at the given resume point. */
    @Override
    protected void initialize(PlaybackInfo info) {
        playbackInfo.setResumeWindow(info.getResumeWindow());
        playbackInfo.setResumePosition(info.getResumePosition());
        if (exoPlayer != null) {
            return;
        }
        exoPlayer = new SimpleExoPlayer.Builder(playerView.getContext()).build();
        exoPlayer.addListener(exoListener);
        exoPlayer.setMediaItem(MediaItem.fromUri(mediaUri));
        if (playbackInfo.getResumeWindow() != PlaybackInfo.INDEX_UNSET) {
            long position = playbackInfo.getResumePosition() == PlaybackInfo.TIME_UNSET
                    ? C.TIME_UNSET : playbackInfo.getResumePosition();
            exoPlayer.seekTo(playbackInfo.getResumeWindow(), position);
        }
        lastPlayWhenReady = false;
        lastState = Player.STATE_IDLE;
        playerView.setPlayer(exoPlayer);
        exoPlayer.prepare();
    }

    /** Starts playback; after a playback error the media is prepared again first. */
    @Override
    public void play() {
        if (exoPlayer != null) {
            if (exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
                exoPlayer.prepare();
            }
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    @Override
    public PlaybackInfo getLatestPlaybackInfo() {
        updatePlaybackInfo();
        return new PlaybackInfo(playbackInfo.getResumeWindow(), playbackInfo.getResumePosition());
    }

    @Override
    public void release() {
        if (exoPlayer != null) {
            updatePlaybackInfo();
            playerView.setPlayer(null);
            exoPlayer.removeListener(exoListener);
            exoPlayer.release();
            exoPlayer = null;
        }
        super.release();
    }

    private void updatePlaybackInfo() {
        if (exoPlayer != null && exoPlayer.getPlaybackState() != Player.STATE_IDLE) {
            playbackInfo.setResumeWindow(exoPlayer.getCurrentWindowIndex());
            playbackInfo.setResumePosition(Math.max(0, exoPlayer.getCurrentPosition()));
        }
    }

    /**
     * Turns a change of ExoPlayer's (playWhenReady, state) pair into one event: buffering when
     * buffering starts, playing or paused when ready (or when paused while buffering), and
     * completed when the end is reached.
     */
    private void report(boolean playWhenReady, int state) {
        boolean stateChanged = state != lastState;
        boolean playWhenReadyChanged = playWhenReady != lastPlayWhenReady;
        lastPlayWhenReady = playWhenReady;
        lastState = state;
        if (state == Player.STATE_ENDED) {
            if (stateChanged) {
                dispatchCompleted();
            }
        } else if (state == Player.STATE_BUFFERING && stateChanged) {
            dispatchBuffering();
        } else if ((state == Player.STATE_READY && (stateChanged || playWhenReadyChanged))
                || (state == Player.STATE_BUFFERING && playWhenReadyChanged && !playWhenReady)) {
            if (playWhenReady) {
                dispatchPlaying();
            } else {
                dispatchPaused();
            }
        }
    }
}
