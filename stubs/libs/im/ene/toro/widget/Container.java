/*
 * Stand-in for the Toro library's Container (not served by any registry): a RecyclerView that
 * drives the ToroPlayer view holders it shows. When scrolling stops or a child is attached, the
 * first player (by player order) that wants to play is initialized and played and the others are
 * paused; a player whose view is detached is released, and its playback point is kept for when it
 * comes back.
 */
package im.ene.toro.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

public class Container extends RecyclerView {

    private final Set<ToroPlayer> activePlayers = new LinkedHashSet<>();
    private final Map<Integer, PlaybackInfo> savedPlaybackInfos = new HashMap<>();
    private final Runnable dispatcher = this::dispatchPlayback;

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                schedulePlayback();
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                ToroPlayer player = playerOf(view);
                if (player != null && activePlayers.remove(player)) {
                    savedPlaybackInfos.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                    player.release();
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            schedulePlayback();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(dispatcher);
        for (ToroPlayer player : new ArrayList<>(activePlayers)) {
            savedPlaybackInfos.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
            player.release();
        }
        activePlayers.clear();
        super.onDetachedFromWindow();
    }

    /** The playback point kept for the player of this order, or a new empty one. */
    private PlaybackInfo getPlaybackInfo(int order) {
        PlaybackInfo info = savedPlaybackInfos.get(order);
        return info != null ? info : new PlaybackInfo();
    }

    private void schedulePlayback() {
        removeCallbacks(dispatcher);
        post(dispatcher);
    }

    private void dispatchPlayback() {
        if (getScrollState() != SCROLL_STATE_IDLE) {
            return;
        }
        ToroPlayer chosen = null;
        for (int i = 0; i < getChildCount(); i++) {
            ToroPlayer player = playerOf(getChildAt(i));
            if (player != null && player.wantsToPlay()
                    && (chosen == null || player.getPlayerOrder() < chosen.getPlayerOrder())) {
                chosen = player;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            ToroPlayer player = playerOf(getChildAt(i));
            if (player == null) {
                continue;
            }
            if (player == chosen) {
                if (activePlayers.add(player)) {
                    player.initialize(this, getPlaybackInfo(player.getPlayerOrder()));
                }
                if (!player.isPlaying()) {
                    player.play();
                }
            } else if (activePlayers.contains(player) && player.isPlaying()) {
                player.pause();
            }
        }
    }

    private ToroPlayer playerOf(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder instanceof ToroPlayer ? (ToroPlayer) holder : null;
    }
}
