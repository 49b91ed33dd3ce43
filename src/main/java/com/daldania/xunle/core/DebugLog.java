/*
 * Wraps android.util.Log at debug, verbose, info and error levels, each with an optional
 * Throwable, and drops every call while enabled is false. Each method checks the flag when it
 * runs, so a change takes effect on the next call.
 */
package com.daldania.xunle.core;

import android.util.Log;

public class DebugLog {

    /**
     * Public and mutable; it defaults to true, so logging is on until a caller sets it to false.
     */
    public static boolean enabled = true;

    public static void logDebug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void logDebug(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.d(tag, message, throwable);
        }
    }

    public static void logVerbose(String tag, String message) {
        if (enabled) {
            Log.v(tag, message);
        }
    }

    public static void logVerbose(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.v(tag, message, throwable);
        }
    }

    public static void logInfo(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void logInfo(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.i(tag, message, throwable);
        }
    }

    /**
     * The forms without a tag log under the fixed tag "L".
     */
    public static void logInfo(String message) {
        if (enabled) {
            Log.i("L", message);
        }
    }

    public static void logError(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void logError(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e(tag, message, throwable);
        }
    }

    public static void logError(String message) {
        if (enabled) {
            Log.e("L", message);
        }
    }

}
