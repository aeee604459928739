package com.vk.core.util;

import android.content.Context;

/** The application context, set once when the app starts (App.onCreate). a and context are the same. */
public class AppContextHolder {
    public static Context a;
    public static Context context;
}
