package com.sonyericsson.trackid3.client.utils;

import android.util.Log;

/**
 * Prevents the user from triggering the same interaction repeatedly
 * within a short time interval.
 * <br><br>
 * Singleton class.
 */
public final class UserInteraction {

    private static boolean DOLOG = false;

    private static UserInteraction sInstance = new UserInteraction();

    /**
     * Minimum gap in milliseconds between allowed interactions; activity opens use the shorter 500
     * ms gap.
     */
    private static final int TIME_INTERVAL = 1000;

    private static final int TIME_INTERVAL_ACT = 500;

    /**
     * Starting at 0 makes the first call pass.
     */
    private long mLastUserInteraction = 0;

    private long mLastActivityOpened;

    private UserInteraction() { };

    /**
     * @return UserInteraction The instance to be abe used.
     */
    public static UserInteraction getInstance() {
        return sInstance;
    }

    /**
     * Checks whether enough time has passed since the last allowed user interaction.
     *
     * @return boolean
     */
    public boolean isAllowedToExecute() {
        boolean returnValue = false;
        long currentTime = System.currentTimeMillis();

        /* Case the user changed the clock we should allow interaction */
        if ((currentTime - mLastUserInteraction) < 0) {
            mLastUserInteraction = 0;
        }
        // Strictly greater: after an allowed call at 5000 ms, a call at 6000 is refused and one at
        // 6001 is allowed. Only allowed calls move the timestamp, so refused taps do not extend
        // the wait.
        if (currentTime - mLastUserInteraction > TIME_INTERVAL) {
            mLastUserInteraction = currentTime;
            returnValue = true;
        }

        log("is allowed? : " + returnValue);

        return returnValue;
    }

    /**
     * Checks whether enough time has passed since an activity was last allowed to open.
     *
     * @return boolean
     */
    public boolean isAllowedToOpen() {
        boolean returnValue = false;
        long currentTime = System.currentTimeMillis();

        /* Case the user changed the clock we should allow interaction */
        if ((currentTime - mLastActivityOpened) < 0) {
            // Same clock-change handling as isAllowedToExecute, with its own timestamp.
            mLastActivityOpened = 0;
        }
        if (currentTime - mLastActivityOpened > TIME_INTERVAL_ACT) {
            mLastActivityOpened = currentTime;
            returnValue = true;
        }

        log("is allowed? : " + returnValue);

        return returnValue;
    }

    private void log(final String log) {
        if (DOLOG) {
            Log.i(getClass().getSimpleName(), log);
        }
    }
}
