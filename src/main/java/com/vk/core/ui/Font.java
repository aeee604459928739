package com.vk.core.ui;

import android.graphics.Typeface;

import com.vk.core.util.AppContextHolder;

/** The app's own fonts (assets/fonts). */
public class Font {
    private static Typeface title;

    /** The typeface of big titles. */
    public static Typeface titleTypeface() {
        // Loaded on first use and cached; AppContextHolder.context must be set first.
        if (title == null) title = Typeface.createFromAsset(AppContextHolder.context.getAssets(), "fonts/title.ttf");
        return title;
    }
}
