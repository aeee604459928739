package com.dalsaza.lite;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/** The app's notifications: each kind's are tagged with its Id's name, the one that stands for them all has id 0. */
public class NotificationUtils {
    public enum Id { NewMsg }

    /** Takes away the notification of that kind (for new messages, their summary and with it the bundle). */
    public static void a(Context context, Id id) {
        NotificationManagerCompat.from(context).cancel(id.name(), 0);
    }
}
