package com.vk.core.util;

import android.content.Context;

/** The application context, set once when the app starts (App.onCreate). */
public class AppContextHolder {
    /**
     * Null until set; every reader needs the app to have started.
     */
    public static Context context;
}
