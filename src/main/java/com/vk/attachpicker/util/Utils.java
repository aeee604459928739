/*
 * Screen position helpers: each call fills a fresh two-element array, with x at index 0 and y at
 * index 1.
 */
package com.vk.attachpicker.util;

import android.view.View;

public class Utils {
    public static int getScreenX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    public static int getScreenY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }
}
