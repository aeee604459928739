package com.vk.attachpicker;

import android.support.v4.content.ContextCompat;

import com.vk.core.util.AppContextHolder;

public class Picker {
    /**
     * Resolves the colour resource against the application context that AppContextHolder holds.
     */
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(AppContextHolder.context, colorRes);
    }
}
