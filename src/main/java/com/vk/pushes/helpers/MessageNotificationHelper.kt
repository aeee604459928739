/*
 * Keeps the posted message notifications in step with MessageNotificationCache. show writes the
 * message into the cache first and then has refreshNotifications post every cached conversation
 * again, with a group summary on top. Each conversation's buttons and its delete intent are
 * PendingIntents to NotificationActionsReceiver that carry TAG and the peer id. The receiver's
 * processIntent cancels by that same pair, and treats TAG as the mark of a message notification.
 */
package com.vk.pushes.helpers

import android.content.Context
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.app.RemoteInput
import com.dalsaza.lite.NotificationUtils
import com.dalsaza.lite.R
import com.vk.pushes.NotificationActionsReceiver
import com.vk.pushes.NotificationActionsReceiver.Companion.ACTION_DISMISS
import com.vk.pushes.NotificationActionsReceiver.Companion.ACTION_MARK_AS_READ
import com.vk.pushes.NotificationActionsReceiver.Companion.ACTION_OPEN_LINK
import com.vk.pushes.NotificationActionsReceiver.Companion.ACTION_REPLY
import com.vk.pushes.NotificationActionsReceiver.Companion.intent

/**
 * Message notifications, tagged NotificationUtils.Id.NewMsg: one per conversation (id = its peer id) with buttons
 * to reply, mark as read and open the message's link, bundled under a summary (id 0).
 */
object MessageNotificationHelper {
    /**
     * Serves as both the notification tag and the group key, so the summary and every conversation
     * share one group.
     */
    val TAG = NotificationUtils.Id.NewMsg.name

    /** A new message in that conversation, shown with the messages before it. */
    @JvmStatic
    @JvmOverloads
    fun show(context: Context, peerId: Int, title: String, text: String, link: String? = null) {
        MessageNotificationCache.add(peerId, title, text, link)
        // Runs after the cache update, so the new line is already in the text being posted.
        refreshNotifications(context)
    }

    /** Posts the cached conversations again and their summary, or takes the summary away when none is left. */
    fun refreshNotifications(context: Context) {
        val manager = NotificationManagerCompat.from(context)
        val summary = NotificationCompat.InboxStyle()
        var count = 0
        // LinkedHashMap iterates in insertion order, and getOrPut leaves an existing conversation
        // where it was. Conversations and summary lines therefore keep the order in which each
        // conversation first arrived.
        for ((peer, item) in MessageNotificationCache.items) {
            // The key EXTRA_REPLY is the one the receiver reads back through
            // RemoteInput.getResultsFromIntent.
            val reply = RemoteInput.Builder(NotificationActionsReceiver.EXTRA_REPLY).setLabel(context.getString(R.string.push_reply)).build()
            // Collapsed, the notification shows only the newest line; expanded, it shows every
            // line joined by newlines. setOnlyAlertOnce keeps the re-post on each refresh from
            // alerting again for a notification that is already showing.
            val builder = NotificationHelper.builder(context, item.title, item.lines.last()).setGroup(TAG).setOnlyAlertOnce(true)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(item.lines.joinToString("\n")))
                    .setDeleteIntent(intent(context, ACTION_DISMISS, TAG, peer))
                    .addAction(NotificationCompat.Action.Builder(0, context.getString(R.string.push_reply),
                            intent(context, ACTION_REPLY, TAG, peer)).addRemoteInput(reply).build())
                    .addAction(0, context.getString(R.string.push_mark_as_read), intent(context, ACTION_MARK_AS_READ, TAG, peer))
            // The link is the one stored when the conversation's Item was created, so it comes
            // from that conversation's first cached message.
            if (item.link != null) {
                builder.addAction(0, context.getString(R.string.push_open_link), intent(context, ACTION_OPEN_LINK, TAG, peer, item.link))
            }
            // Posting with the same tag and peer id replaces the conversation's earlier
            // notification.
            manager.notify(TAG, peer, builder.build())
            summary.addLine(item.title + ": " + item.lines.last())
            // Counts messages, not conversations. For example, conversations holding 3 and 1 lines
            // give a summary reading 4.
            count += item.lines.size
        }
        if (count == 0) {
            // With nothing cached the loop posts nothing, and the NewMsg id is handed to
            // NotificationUtils.cancel to take the summary down.
            NotificationUtils.cancel(context, NotificationUtils.Id.NewMsg)
        } else {
            // The summary uses id 0 under the same tag, as the group's summary.
            manager.notify(TAG, 0, NotificationHelper.builder(context, context.getString(R.string.app_name),
                    context.getString(R.string.push_new_messages, count)).setGroup(TAG).setGroupSummary(true).setOnlyAlertOnce(true).setStyle(summary).build())
        }
    }
}
