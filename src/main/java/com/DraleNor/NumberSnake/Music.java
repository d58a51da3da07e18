/*
 * Keeps one static MediaPlayer for all activities. play always stops and releases the previous
 * player first, so at most one exists, while pause keeps the player for later.
 */
package com.DraleNor.NumberSnake;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Background music shared by all screens. One track plays at a time, looping.
 */
public class Music {

    private static MediaPlayer mp = null;

    /**
     * Stops any track, then starts the given one when the music setting is on.
     */
    public static void play(Context context, int resource) {
        stop();
        if (Settings.getMusic(context)) {
            // create returns null when the track cannot be loaded; mp then stays null and every
            // other method does nothing.
            mp = MediaPlayer.create(context, resource);
            if (mp != null) {
                mp.setLooping(true);
                mp.start();
            }
        }
    }

    public static boolean isPlaying() {
        return mp != null && mp.isPlaying();
    }

    public static void pause() {
        if (isPlaying())
            mp.pause();
    }

    public static void stop() {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }
}
