/*
 * Ignores the Int a friends sync emits, calls Friends.reload(true), then calls handleSync with the
 * same intent and true.
 */
package com.vk.pushes

import android.content.Context
import android.content.Intent

import com.dalsaza.lite.data.Friends

import io.reactivex.functions.Consumer

internal class SyncFriendsConsumer(val context: Context, val intent: Intent) : Consumer<Int> {

    override fun accept(result: Int) {
        Friends.reload(true)
        NotificationActionsReceiver.NotificationActionsHandler.handleSync(context, intent, true)
    }
}
