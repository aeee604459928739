package com.dalsaza.lite;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {
    /** The app's notifications, each under its own id (ordinal). */
    public enum Id {
        NewMsg
    }

    /** Removes the app's notification of that kind. */
    public static void a(Context context, Id id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id.ordinal());
    }
}
