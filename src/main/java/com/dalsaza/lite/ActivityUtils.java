package com.dalsaza.lite;

import android.app.Activity;

public class ActivityUtils {
    /** Sets the link of what the activity shows, which the host offers to the system (assist content). */
    public static void setLink(Activity activity, String link) {
        // For any other activity the call does nothing.
        if (activity instanceof VKActivity) ((VKActivity) activity).link = link;
    }
}
