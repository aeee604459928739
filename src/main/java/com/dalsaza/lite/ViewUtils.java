package com.dalsaza.lite;

import android.os.Handler;
import android.os.Looper;

public class ViewUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs now when on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable r) {
        // On the main thread it runs before this returns; from other threads it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else MAIN.post(r);
    }

    /** Sets the view's visibility (View.VISIBLE, ...). */
    public static void setVisibility(android.view.View view, int visibility) {
        view.setVisibility(visibility);
    }

    /** Colours the status bar of that window (when there is one). */
    public static void setStatusBarColor(android.view.Window window, int color) {
        if (window == null) return;
        // The window draws the status bar colour only with this flag set.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** The colour a theme attribute holds in the context's theme. */
    public static int resolveColor(android.content.Context context, int attr) {
        android.content.res.TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        // Gives 0 when the theme does not set the attribute.
        int color = a.getColor(0, 0);
        // The array must not be used after recycling.
        a.recycle();
        return color;
    }
}
