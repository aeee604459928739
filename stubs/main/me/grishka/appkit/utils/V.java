package me.grishka.appkit.utils;

import android.content.res.Resources;

/** Stand-in for the appkit library's V (not served): only the dp conversion the app calls. */
public class V {
    /** dp(): dp to pixels. */
    public static int a(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
