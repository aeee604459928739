package com.vk.core.util;

import android.content.res.Resources;

public class StringUtils {
    /** A count in words: the zero text for none, else the plural with the number. */
    public static CharSequence formatQuantity(int count, int pluralRes, int zeroRes) {
        Resources r = AppContextHolder.context.getResources();
        // English plurals never pick a zero form for 0, hence the separate text. count is passed
        // twice: once to choose the form, once for the number.
        return count == 0 ? r.getString(zeroRes) : r.getQuantityString(pluralRes, count, count);
    }
}
