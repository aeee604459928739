/*
 * Static wrapper that sets a click listener on any View.
 */
package com.vk.core.extensions;

import android.view.View;

public class ViewGroupExt {
    public static void setOnClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
