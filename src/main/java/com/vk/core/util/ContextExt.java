package com.vk.core.util;

import android.content.Context;

public class ContextExt {
    /** The dimension (px) that the context's theme gives the attribute. */
    public static int getDimenFromAttr(Context context, int attr) {
        // Java access to the Kotlin extension; an unresolved attribute gives 0.
        return ContextExtensionsKt.resolveDimensionAttr(context, attr);
    }

    /** Shows the text as a toast for that duration (Toast.LENGTH_*). */
    public static void showToast(Context context, int textRes, int duration) {
        // textRes is a string resource id.
        android.widget.Toast.makeText(context, textRes, duration).show();
    }
}
