/*
 * Declares playback controls: pause, start, position, duration, play state and full-screen
 * toggling.
 */
package com.lorretia.entities;

public interface MediaPlayerControl {
    void pause();

    int getDuration();

    int getCurrentPosition();

    void start();

    boolean isPlaying();

    boolean isFullScreen();

    void toggleFullScreen();

}
