/*
 * Makes the app's notifications on a single channel and posts friend requests. Every notification
 * starts from builder, so the channel always exists before anything is posted on API 26 and up.
 * Each friend request is posted under FRIEND_TAG and the user's uid, and its accept and decline
 * intents carry that same pair. This lets the receiver cancel the notification once an answer is
 * sent.
 */
package com.vk.pushes.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import com.dalsaza.lite.R
import com.dalsaza.lite.UserProfile
import com.vk.pushes.NotificationActionsReceiver

object NotificationHelper {
    private const val CHANNEL = "default"
    const val FRIEND_TAG = "friend"

    /** A notification of the app's channel (made on first use from API 26). */
    fun builder(context: Context, title: CharSequence, text: CharSequence): NotificationCompat.Builder {
        // Creating a channel whose id already exists does not add a second one, so calling this
        // before every notification is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Below API 26 the support builder ignores the channel id.
        return NotificationCompat.Builder(context, CHANNEL).setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(text)
    }

    /** That user asks to be a friend: accept or decline from the notification. */
    @JvmStatic
    fun showFriendRequest(context: Context, user: UserProfile) {
        // The uid is the notification id, so a second request from the same user replaces the
        // first one.
        NotificationManagerCompat.from(context).notify(FRIEND_TAG, user.uid, builder(context, user.fullName, context.getString(R.string.push_friend_request))
                .addAction(0, context.getString(R.string.push_accept), NotificationActionsReceiver.intent(context, NotificationActionsReceiver.ACTION_ACCEPT, FRIEND_TAG, user.uid))
                .addAction(0, context.getString(R.string.push_decline), NotificationActionsReceiver.intent(context, NotificationActionsReceiver.ACTION_DECLINE, FRIEND_TAG, user.uid))
                .build())
    }

    /** Closes the notification shade. */
    fun collapseNotifications(context: Context) {
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }
}
