/*
 * Static helpers that write to the Android log under one shared tag: failed checks become
 * warnings, and exceptions become errors carrying their stack trace.
 */
package cn.uc.gamesdk.base.core;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "gamesdk";

    /**
     * Logs when the condition is false and returns; the caller decides what follows.
     */
    public static void check(boolean condition) {
        check(condition, "check failed");
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            Log.w(TAG, message);
        }
    }

    public static void logException(Throwable e) {
        // String.valueOf gives "null" rather than throwing when e is null.
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void printStackTrace(Throwable e) {
        Log.w(TAG, e);
    }
}
