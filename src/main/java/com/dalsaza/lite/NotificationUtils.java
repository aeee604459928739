package com.dalsaza.lite;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.vk.pushes.helpers.MessageNotificationCache;

/** The app's notifications: each kind's are tagged with its Id's name, the one that stands for them all has id 0. */
public class NotificationUtils {
    public enum Id { NewMsg }

    /** Takes away the notifications of that kind (for new messages, with the messages they showed). */
    public static void cancel(Context context, Id id) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        for (StatusBarNotification n : manager.getActiveNotifications())
            if (id.name().equals(n.getTag())) manager.cancel(n.getTag(), n.getId());
        // The cache is cleared even when no notification was showing.
        if (id == Id.NewMsg) MessageNotificationCache.INSTANCE.getItems().clear();
    }
}
