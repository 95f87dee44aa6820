/*
 * Manages one static wake lock shared by the alarm code. Either acquire method first releases any
 * lock already held, then creates and acquires a new one, so at most one lock is held at a time.
 * doRelease frees it and clears the field. isScreenTurnOn lets callers decide whether a lock is
 * needed at all.
 */
package com.nortevel.aigo.worldcup2014.alarm;

import android.content.Context;
import android.os.PowerManager;

public class WakeLocker {

    private static final String TAG_WAKELOCK = "MyWorldCupWakelock";
    /**
     * Null when no lock is held; each acquire replaces it.
     */
    private static PowerManager.WakeLock mWakeLock = null;

    public static void doAccquireFull(Context context) {
        if (mWakeLock != null) {
            doRelease();
        }
        PowerManager powerMan = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerMan.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE
                        | PowerManager.FULL_WAKE_LOCK, TAG_WAKELOCK);
        mWakeLock.acquire();
    }

    public static void doAccquirePartial(Context context) {
        if (mWakeLock != null) {
            doRelease();
        }
        PowerManager powerMan = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerMan.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                TAG_WAKELOCK);
        mWakeLock.acquire();
    }

    /**
     * Does nothing when no lock is held, so calling it twice is harmless.
     */
    public static void doRelease() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    public static boolean isScreenTurnOn(Context context) {
        PowerManager powerMan = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        return powerMan.isScreenOn();
    }
}
