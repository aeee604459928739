/*
 * Ignores the Boolean an action emits and passes the original intent to
 * NotificationActionsHandler.processIntent whenever a value arrives.
 */
package com.vk.pushes

import android.content.Context
import android.content.Intent

import io.reactivex.functions.Consumer

internal class ActionResultConsumer(val context: Context, val intent: Intent) : Consumer<Boolean> {

    override fun accept(result: Boolean) {
        // the flag keeps its default value
        NotificationActionsReceiver.NotificationActionsHandler.processIntent(context, intent)
    }

}
