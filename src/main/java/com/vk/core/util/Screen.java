package com.vk.core.util;

import android.content.Context;
import android.content.res.Resources;

public class Screen {
    public static int dp(float dp) {
        // Rounded with the system density; for example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A tablet: the smallest screen side is at least 600 dp. */
    public static boolean isTablet(Context context) {
        // Unlike dp(), this reads the given context's configuration.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dpToPx(float dp) {
        return dp(dp);
    }

    public static int dp(int dp) {
        return dp((float) dp);
    }

    public static int width() {
        return getWidth();
    }

    public static int height() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** A large screen: at least the "large" screen size class. */
    public static boolean isLargeScreen(Context context) {
        // Masks the size class out of screenLayout; both LARGE and XLARGE count.
        int size = context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The screen's width in pixels, in its current orientation. */
    public static int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayWidth() {
        return getWidth();
    }
}
