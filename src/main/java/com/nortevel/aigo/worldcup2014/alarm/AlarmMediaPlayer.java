/*
 * Holds one process-wide MediaPlayer that plays the device's default alarm sound. initialize must
 * run before play or stop are useful, and deInitialize releases the player and clears it so a
 * later initialize builds a new one. play and stop catch every exception and log it, so a missing
 * or released player produces a log entry instead of a crash.
 */
package com.nortevel.aigo.worldcup2014.alarm;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.nortevel.aigo.worldcup2014.Constant;

public class AlarmMediaPlayer {

    /**
     * Shared by all callers; it is null before initialize and again after deInitialize.
     */
    private static MediaPlayer mPlayer = null;

    public static void initialize(Context context) {
        // Repeated calls keep the existing player instead of creating another.
        if (mPlayer == null) {
            Uri alarmUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_ALARM);
            mPlayer = MediaPlayer.create(context, alarmUri);
        }
    }

    public static void deInitialize() {
        if (mPlayer != null) {
            try {
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {
                Log.e(Constant.APP_NAME, "Error of AlarmMediaPlayer deInitialize: "
                        + e);
            }
        }
    }

    public static void play() {
        try {
            // If the player is null or in a bad state, the exception is caught and logged below.
            mPlayer.start();
        } catch (Exception e) {
            Log.e(Constant.APP_NAME, "Error of AlarmMediaPlayer play: " + e);
        }
    }

    public static void stop() {
        try {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                // Rewinding after the pause makes the next play start the sound from the
                // beginning.
                mPlayer.seekTo(0);
            }
        } catch (Exception e) {
            Log.e(Constant.APP_NAME, "Error of AlarmMediaPlayer stop: " + e);
        }
    }
}
