/*
 * Reports how opening a notification's link went. An error goes to handleError; on success the
 * intent is processed and NotificationHelper.collapseNotifications is called; the start event does
 * nothing.
 */
package com.vk.pushes

import android.content.Context
import android.content.Intent

import com.vk.common.links.OpenCallback
import com.vk.pushes.helpers.NotificationHelper

class OpenLinkCallback(private val context: Context, private val intent: Intent) : OpenCallback {
    override fun onError(throwable: Throwable) {
        NotificationActionsReceiver.NotificationActionsHandler.handleError(context, intent, throwable)
    }

    override fun onStart() {

    }

    override fun onSuccess() {
        NotificationActionsReceiver.NotificationActionsHandler.processIntent(context, intent)
        NotificationHelper.collapseNotifications(context)
    }
}
