/*
 * Shows and dismisses two progress dialogs, one for hiding and one for a callback, with their
 * display put off through PopupScheduler. A show call stops if its dialog is already up, cancels
 * any pending show under the same token, and schedules a runnable that creates, shows and stores
 * the dialog. The dialog's onDismiss sets the field back to null, so the field points to the live
 * dialog. Dismiss calls cancel the token before dismissing.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import com.vk.core.extensions.isShown
import com.vk.im.ui.R

class DelegateConversationBar(
        private val context: Context,
        private val scheduler: PopupScheduler
) {

    private companion object {
        /**
         * Each token is its own object, so cancelling one never touches the other's pending show.
         */
        private val hideToken = Any()
        private val callbackToken = Any()
    }

    /**
     * Set once a dialog is shown and reset to null only by the onDismiss lambda passed at
     * creation.
     */
    private var hideDialog: Dialog? = null
    private var callbackDialog: Dialog? = null

    private fun showHideProgressImpl(callback: () -> Unit) {
        val dialog = PopupUtils.createProgressDialog(
                context = context,
                textRes = R.string.vkim_popup_cnv_bar_hide_progress_desc,
                callback = callback,
                onDismiss = { hideDialog = null }
        )
        dialog.show()
        hideDialog = dialog
    }

    private fun showCallbackProgressImpl(callback: () -> Unit) {
        val dialog = PopupUtils.createProgressDialog(
                context = context,
                textRes = R.string.vkim_popup_cnv_bar_cb_progress_desc,
                callback = callback,
                onDismiss = { callbackDialog = null }
        )
        dialog.show()
        callbackDialog = dialog
    }

    fun showHideProgress(callback: () -> Unit, dismissOnHide: Boolean) {
        if (isHideProgressShown()) return
        // isHideProgressShown stays false while a show is only scheduled, so the guard alone would
        // not stop repeated calls from queueing more shows.
        scheduler.cancel(hideToken)
        scheduler.schedule(
                runnable = Runnable { showHideProgressImpl(callback) },
                token = hideToken,
                dismissOnHide = dismissOnHide
        )
    }

    fun showCallbackProgress(callback: () -> Unit, dismissOnHide: Boolean) {
        if (isCallbackProgressShown()) return
        scheduler.cancel(callbackToken)
        scheduler.schedule(
                runnable = Runnable { showCallbackProgressImpl(callback) },
                token = callbackToken,
                dismissOnHide = dismissOnHide
        )
    }

    fun dismissHideProgress() {
        // Cancelling first stops a show still waiting in the scheduler from opening the dialog
        // after this call.
        scheduler.cancel(hideToken)
        hideDialog?.dismiss()
    }

    fun isHideProgressShown(): Boolean {
        return hideDialog.isShown()
    }

    fun dismissCallbackProgress() {
        scheduler.cancel(callbackToken)
        callbackDialog?.dismiss()
    }

    fun isCallbackProgressShown(): Boolean {
        return callbackDialog.isShown()
    }

    /**
     * Also cancels both pending scheduled shows, not only visible dialogs.
     */
    fun dismissAll() {
        dismissHideProgress()
        dismissCallbackProgress()
    }
}
