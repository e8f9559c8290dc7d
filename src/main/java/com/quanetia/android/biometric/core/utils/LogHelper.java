/*
 * Sends SDK messages to the Android log under one tag, filtered by one shared static level: each
 * method writes only when that level is at or below its own priority.
 */
package com.quanetia.android.biometric.core.utils;

import android.util.Log;

public class LogHelper {

    private static final String TAG = "BiometricSDKLogger";
    /**
     * The default DEBUG silences v(), since DEBUG < DEBUG is false; setLevel(Log.WARN) leaves only
     * w() and e() writing.
     */
    private static int level = Log.DEBUG;

    public static void v(final String message) {
        if (LogHelper.level < Log.DEBUG) {
            Log.v(TAG, message);
        }
    }

    public static void d(final String message) {
        if (LogHelper.level < Log.INFO) {
            Log.d(TAG, message);
        }
    }

    public static void e(final String message) {
        if (LogHelper.level < Log.ASSERT) {
            Log.e(TAG, message);
        }
    }

    public static int getLevel() {
        return LogHelper.level;
    }

    public static void setLevel(int level) {
        LogHelper.level = level;
    }

    public static void i(final String message) {
        if (LogHelper.level < Log.WARN) {
            Log.i(TAG, message);
        }
    }

    public static void w(final String message) {
        if (LogHelper.level < Log.ERROR) {
            Log.w(TAG, message);
        }
    }

    /**
     * Ignores the level and always writes the stack trace at error priority.
     */
    public static void printStackTrace(final Throwable t) {
        Log.e(TAG, Log.getStackTraceString(t));
    }


}
