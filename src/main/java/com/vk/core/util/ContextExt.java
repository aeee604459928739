package com.vk.core.util;

import android.content.Context;
import android.util.TypedValue;

public class ContextExt {
    /** The dimension (px) that the context's theme gives the attribute. */
    public static int getDimenFromAttr(Context context, int attr) {
        TypedValue v = new TypedValue();
        context.getTheme().resolveAttribute(attr, v, true);
        return TypedValue.complexToDimensionPixelSize(v.data, context.getResources().getDisplayMetrics());
    }

    /** Shows the text as a toast for that duration (Toast.LENGTH_*). */
    public static void a(Context context, int textRes, int duration) {
        android.widget.Toast.makeText(context, textRes, duration).show();
    }
}
