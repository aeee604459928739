/*
 * Processes a notification action's intent through NotificationActionsHandler, then drops that
 * notification's entry from MessageNotificationCache by id. On Android N (API 24) and later it
 * also calls MessageNotificationHelper.refreshNotifications.
 */
package com.vk.pushes

import android.content.Context
import android.content.Intent
import android.os.Build

import com.vk.pushes.helpers.MessageNotificationCache
import com.vk.pushes.helpers.MessageNotificationHelper

internal class DismissNotificationRunnable(private val context: Context,
                                  private val intent: Intent,
                                  private val notificationId: Int) : Runnable {

    override fun run() {
        NotificationActionsReceiver.NotificationActionsHandler.processIntent(context, intent)
        MessageNotificationCache.remove(notificationId)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            MessageNotificationHelper.refreshNotifications(context)
        }
    }
}
