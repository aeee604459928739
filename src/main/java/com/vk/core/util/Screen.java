package com.vk.core.util;

import android.content.Context;
import android.content.res.Resources;

public class Screen {
    public static int dp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A tablet: the smallest screen side is at least 600 dp. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The screen's width in pixels, in its current orientation. */
    public static int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayWidth() {
        return getWidth();
    }
}
