package com.dalsaza.lite.utils;

import android.util.Log;


/** The app's log: each call writes its arguments (and a throwable's stack) under the tag "vk". */
public class L {
    private static final String TAG = "vk";

    private static String text(Object... args) {
        StringBuilder b = new StringBuilder();
        for (Object o : args) b.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o)).append(' ');
        return b.toString().trim();
    }

    public static void d(Throwable t, Object... args) {
        Log.d(TAG, text(args) + "\n" + Log.getStackTraceString(t));
    }

    public static void debug(Object... args) {
        Log.d(TAG, text(args));
    }

    public static void e(Object... args) {
        Log.e(TAG, text(args));
    }

    public static void error(Object... args) {
        Log.e(TAG, text(args));
    }

    public static void logError(Object... args) {
        Log.e(TAG, text(args));
    }
}
