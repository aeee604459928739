package com.vk.core.util;

import android.view.View;

/** Hands a view's size to the callback: at once when the view is laid out, else after its next layout. */
public class ViewMeasurer {
    public interface Callback {
        void onMeasured(int w, int h);
    }

    public static void measure(View view, final Callback callback) {
        // Already laid out: report now, since no further layout may come.
        if (view.isLaidOut()) {
            callback.onMeasured(view.getWidth(), view.getHeight());
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Removed first, so the callback runs only once, on the next layout.
                v.removeOnLayoutChangeListener(this);
                // Sizes come from the new bounds; for example, l=10 and r=110 give a width of 100.
                callback.onMeasured(r - l, b - t);
            }
        });
    }
}
