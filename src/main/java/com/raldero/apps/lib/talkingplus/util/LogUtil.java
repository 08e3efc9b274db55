/*
 * Wraps android.util.Log so that each tag gets the prefix "TalkingPlus." and a message is written
 * only when its level switch is on. All three switches copy Constants.ENABLE_TEST_ADS, so every
 * level is on or off together.
 */
package com.raldero.apps.lib.talkingplus.util;

import android.util.Log;

public class LogUtil {

    private static final String PREPEND_TAG = "TalkingPlus.";

    /**
     * These are compile-time constants, so when they are false the guarded calls are dead code.
     */
    private static final boolean ENABLE_DEBUG = Constants.ENABLE_TEST_ADS;
    private static final boolean ENABLE_INFO = Constants.ENABLE_TEST_ADS;
    private static final boolean ENABLE_ERROR = Constants.ENABLE_TEST_ADS;

    public static void debug(String TAG, String message) {
        if(ENABLE_DEBUG) {
            Log.d(PREPEND_TAG + TAG, message);
        }
    }

    public static void info(String TAG, String message) {
        if(ENABLE_INFO) {
            Log.i(PREPEND_TAG + TAG, message);
        }
    }

    public static void error(String TAG, String message) {
        if(ENABLE_ERROR) {
            Log.e(PREPEND_TAG + TAG, message);
        }
    }

    /**
     * Writes two debug lines: the message joined to the detail, then the detail on its own.
     * Reassigning TAG changes only the local parameter.
     */
    public static void debug(String TAG, String message, String detailedMessage) {
        if(ENABLE_DEBUG) {
            TAG=PREPEND_TAG + TAG;
            Log.d(TAG,  message + " - " + detailedMessage);
            Log.d(TAG, "- " + detailedMessage);
        }
    }

    /**
     * Joins with " - ", for example ("Svc", "start", "ok") gives the tag "TalkingPlus.Svc" and the
     * message "start - ok".
     */
    public static void info(String TAG, String message, String detailedMessage) {
        if(ENABLE_INFO) {
            Log.i(PREPEND_TAG + TAG, message + " - " + detailedMessage);
        }
    }

    public static void error(String TAG, String message, String detailedMessage) {
        if(ENABLE_ERROR) {
            Log.e(PREPEND_TAG + TAG, message + " - " + detailedMessage);
        }
    }
}
