/*
 * Stand-in for the Toro library's ToroPlayerHelper (not served by any registry): the part of a
 * playback helper that does not depend on the player engine. It keeps the event listeners and
 * hands the events a subclass reports to them.
 */
package im.ene.toro.helper;

import java.util.concurrent.CopyOnWriteArrayList;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public abstract class ToroPlayerHelper {

    private final CopyOnWriteArrayList<ToroPlayer.EventListener> eventListeners =
            new CopyOnWriteArrayList<>();

    protected ToroPlayerHelper(ToroPlayer player) {
        if (player == null) {
            throw new IllegalArgumentException("player is null");
        }
    }

    public final void initialize(Container container, PlaybackInfo playbackInfo) {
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
    }

    public final void addPlayerEventListener(ToroPlayer.EventListener listener) {
        if (listener != null) {
            eventListeners.add(listener);
        }
    }

    protected final void dispatchFirstFrameRendered() {
        dispatch(ToroPlayer.EventListener::onFirstFrameRendered);
    }

    protected final void dispatchBuffering() {
        dispatch(ToroPlayer.EventListener::onBuffering);
    }

    protected final void dispatchPlaying() {
        dispatch(ToroPlayer.EventListener::onPlaying);
    }

    protected final void dispatchPaused() {
        dispatch(ToroPlayer.EventListener::onPaused);
    }

    protected final void dispatchCompleted() {
        dispatch(ToroPlayer.EventListener::onCompleted);
    }

    // One of the EventListener callbacks; java.util.function is newer than the app's minimum SDK.
    private interface Event {
        void sendTo(ToroPlayer.EventListener listener);
    }

    private void dispatch(Event event) {
        for (ToroPlayer.EventListener listener : eventListeners) {
            event.sendTo(listener);
        }
    }
}
