/*
 * Stand-in for the Toro library's ToroPlayerHelper (not served by any registry): the part of a
 * playback helper that does not depend on the player engine. It keeps the player, the container
 * and the event listeners, and hands the events a subclass reports to those listeners.
 */
package im.ene.toro.helper;

import java.util.concurrent.CopyOnWriteArrayList;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public abstract class ToroPlayerHelper {

    protected final ToroPlayer player;
    protected Container container;
    private final CopyOnWriteArrayList<ToroPlayer.EventListener> eventListeners =
            new CopyOnWriteArrayList<>();

    protected ToroPlayerHelper(ToroPlayer player) {
        if (player == null) {
            throw new IllegalArgumentException("player is null");
        }
        this.player = player;
    }

    public final void initialize(Container container, PlaybackInfo playbackInfo) {
        this.container = container;
        initialize(playbackInfo != null ? playbackInfo : new PlaybackInfo());
    }

    protected abstract void initialize(PlaybackInfo playbackInfo);

    public abstract void play();

    public abstract void pause();

    public abstract boolean isPlaying();

    public abstract PlaybackInfo getLatestPlaybackInfo();

    /** Frees the engine and forgets the listeners. A subclass that overrides this must call it. */
    public void release() {
        eventListeners.clear();
        container = null;
    }

    public final void addPlayerEventListener(ToroPlayer.EventListener listener) {
        if (listener != null) {
            eventListeners.add(listener);
        }
    }

    protected final void dispatchFirstFrameRendered() {
        for (ToroPlayer.EventListener listener : eventListeners) {
            listener.onFirstFrameRendered();
        }
    }

    protected final void dispatchBuffering() {
        for (ToroPlayer.EventListener listener : eventListeners) {
            listener.onBuffering();
        }
    }

    protected final void dispatchPlaying() {
        for (ToroPlayer.EventListener listener : eventListeners) {
            listener.onPlaying();
        }
    }

    protected final void dispatchPaused() {
        for (ToroPlayer.EventListener listener : eventListeners) {
            listener.onPaused();
        }
    }

    protected final void dispatchCompleted() {
        for (ToroPlayer.EventListener listener : eventListeners) {
            listener.onCompleted();
        }
    }
}
