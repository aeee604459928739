/*
 * Shows short toasts with the application context, so callers need no Context of their own.
 */
package com.vk.core.util;

import android.widget.Toast;

public class ToastUtils {
    public static void show(String text) {
        Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int textRes) {
        show(AppContextHolder.context.getString(textRes));
    }
}
