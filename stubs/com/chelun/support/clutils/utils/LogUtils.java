// Replacement for the clutils LogUtils: writes to android.util.Log.
package com.chelun.support.clutils.utils;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logThrowable(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
