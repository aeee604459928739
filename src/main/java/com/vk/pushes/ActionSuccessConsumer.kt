/*
 * Runs the notification intent through NotificationActionsHandler.processIntent on each emitted
 * Boolean, whatever its value.
 */
package com.vk.pushes

import android.content.Context
import android.content.Intent

import io.reactivex.functions.Consumer

internal class ActionSuccessConsumer(val context: Context, val intent: Intent) : Consumer<Boolean> {
    override fun accept(result: Boolean) {
        NotificationActionsReceiver.NotificationActionsHandler.processIntent(context, intent)
    }
}
