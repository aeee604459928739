package com.vk.pushes

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.app.RemoteInput
import android.widget.Toast
import com.dalsaza.lite.R
import com.dalsaza.lite.data.Friends
import com.vk.api.base.ApiRequest
import com.vk.common.links.OpenCallback
import com.vk.pushes.helpers.MessageNotificationHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The buttons of the app's notifications and their dismissal: each action is done against the API. */
class NotificationActionsReceiver : BroadcastReceiver() {

    override fun onReceive(receiverContext: Context, intent: Intent) {
        // The consumers hold the application context, which outlives this receiver after onReceive
        // returns.
        val context = receiverContext.applicationContext
        // 0 when absent; the same id is the peer or user acted on and the notification's id.
        val id = intent.getIntExtra(EXTRA_ID, 0)
        when (intent.action) {
            // Marking read can be asked again safely, so it is retried once before the failure shows.
            ACTION_MARK_AS_READ -> call(ApiRequest<Int>("messages.markAsRead").param("peer_id", id), 1).map { it == 1 }
                    .subscribe(ActionResultConsumer(context, intent), RetryErrorConsumer(context, intent))
            // Not retried: unlike marking read, asking again could send the message twice. The
            // text comes from the RemoteInput under EXTRA_REPLY, which is why intent() makes the
            // PendingIntent mutable.
            ACTION_REPLY -> call(ApiRequest<Int>("messages.send").param("peer_id", id)
                    .param("message", RemoteInput.getResultsFromIntent(intent)?.getCharSequence(EXTRA_REPLY)?.toString()), 0)
                    .map { it > 0 }.subscribe(ActionSuccessConsumer(context, intent), ActionErrorConsumer(context, intent))
            // The count is passed on unmapped; the sync consumers reload the friend requests.
            ACTION_ACCEPT -> call(ApiRequest<Int>("friends.add").param("user_id", id), 0)
                    .subscribe(SyncFriendsConsumer(context, intent), SyncErrorConsumer(context, intent))
            ACTION_DECLINE -> call(ApiRequest<Int>("friends.delete").param("user_id", id), 0).map { it == 1 }
                    .subscribe(ActionSuccessConsumer(context, intent), ActionFailureConsumer(context, intent))
            ACTION_OPEN_LINK -> openLink(context, intent.getStringExtra(EXTRA_LINK), OpenLinkCallback(context, intent))
            // Posted to the main looper, so the dismissal runs on the UI thread after onReceive
            // returns.
            ACTION_DISMISS -> Handler(Looper.getMainLooper()).post(DismissNotificationRunnable(context, intent, id))
        }
    }

    /**
     * Requests run on the io scheduler and answers arrive on the main thread; retry(n)
     * resubscribes up to n more times, so 1 allows two tries at most.
     */
    private fun call(request: ApiRequest<Int>, retries: Long) =
            request.toObservable().subscribeOn(Schedulers.io()).retry(retries).observeOn(AndroidSchedulers.mainThread())

    private fun openLink(context: Context, link: String?, callback: OpenCallback) {
        // onStart comes before startActivity; onError is only for ActivityNotFoundException, other
        // failures propagate.
        callback.onStart()
        try {
            // NEW_TASK is needed because an application context has no task to start into.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            callback.onSuccess()
        } catch (e: ActivityNotFoundException) {
            callback.onError(e)
        }
    }

    object NotificationActionsHandler {
        /** The action is done: its notification goes away; a message's also leaves the cache, as when dismissed. */
        fun processIntent(context: Context, intent: Intent, cancel: Boolean = true) {
            val id = intent.getIntExtra(EXTRA_ID, 0)
            // Cancelled by the tag and id the PendingIntent carried, the same pair notify posted
            // it under.
            if (cancel) NotificationManagerCompat.from(context).cancel(intent.getStringExtra(EXTRA_TAG), id)
            // A dismissal is left out here, since it already comes through its own runnable.
            if (intent.getStringExtra(EXTRA_TAG) == MessageNotificationHelper.TAG && intent.action != ACTION_DISMISS) {
                // The copy keeps the tag and id extras; only the action changes.
                DismissNotificationRunnable(context, Intent(intent).setAction(ACTION_DISMISS), id).run()
            }
        }

        /** The action failed: the failure shows and the notification stays for another try. */
        fun handleError(context: Context, intent: Intent, error: Throwable) {
            // Nothing is cancelled, so the notification's buttons stay usable.
            Toast.makeText(context, context.getString(R.string.push_action_failed, error.message), Toast.LENGTH_SHORT).show()
        }

        /** A friend request was answered: its notification goes away and the requests are loaded again. */
        fun handleSync(context: Context, intent: Intent, force: Boolean) {
            processIntent(context, intent)
            Friends.reloadRequests(force)
        }
    }

    /**
     * intent() uses the id as request code, so each notification's actions stay apart;
     * FLAG_UPDATE_CURRENT swaps the extras for the same id and action. Renaming an action string
     * leaves PendingIntents already posted unmatched in onReceive.
     */
    companion object {
        const val ACTION_MARK_AS_READ = "com.vk.pushes.MARK_AS_READ"
        const val ACTION_REPLY = "com.vk.pushes.REPLY"
        const val ACTION_ACCEPT = "com.vk.pushes.ACCEPT_FRIEND"
        const val ACTION_DECLINE = "com.vk.pushes.DECLINE_FRIEND"
        const val ACTION_OPEN_LINK = "com.vk.pushes.OPEN_LINK"
        const val ACTION_DISMISS = "com.vk.pushes.DISMISS"
        const val EXTRA_TAG = "tag"
        const val EXTRA_ID = "id"
        const val EXTRA_LINK = "link"
        const val EXTRA_REPLY = "reply"

        /** The action on notification (tag, id) sent to this receiver; mutable so a reply's text can be filled in. */
        fun intent(context: Context, action: String, tag: String, id: Int, link: String? = null): PendingIntent =
                PendingIntent.getBroadcast(context, id, Intent(context, NotificationActionsReceiver::class.java).setAction(action)
                        .putExtra(EXTRA_TAG, tag).putExtra(EXTRA_ID, id).putExtra(EXTRA_LINK, link),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
    }
}
