/*
 * Manages four dialogs for pinning and unpinning a message. The attach and detach confirmation
 * dialogs open immediately, while the two progress dialogs open through PopupScheduler under
 * attachToken and detachToken. Each field holds its dialog from show until the onDismiss lambda
 * given at creation sets it back to null, and the isShown checks read those fields to stop
 * duplicates. Because the confirmation dialogs are never scheduled, their dismiss methods cancel
 * nothing, while the progress ones cancel their token before dismissing.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import com.vk.core.extensions.isShown
import com.vk.im.ui.R

class DelegatePinnedMsg(
        private val context: Context,
        private val scheduler: PopupScheduler
) {

    private companion object {
        private val attachToken = Any()
        private val detachToken = Any()
    }

    /**
     * The field is non-null only while its dialog exists; the matching is...Shown method reads it.
     */
    private var attachSubmitDialog: Dialog? = null
    private var attachProgressDialog: Dialog? = null
    private var detachSubmitDialog: Dialog? = null
    private var detachProgressDialog: Dialog? = null

    private fun showAttachProgressImpl(callback: () -> Unit) {
        val dialog = PopupUtils.createProgressDialog(
                context = context,
                textRes = R.string.vkim_popup_pinned_msg_attach_progress_desc,
                callback = callback,
                onDismiss = { attachProgressDialog = null }
        )
        dialog.show()
        attachProgressDialog = dialog
    }

    private fun showDetachProgressImpl(callback: () -> Unit) {
        val dialog = PopupUtils.createProgressDialog(
                context = context,
                textRes = R.string.vkim_popup_pinned_msg_detach_progress_desc,
                callback = callback,
                onDismiss = { detachProgressDialog = null }
        )
        dialog.show()
        detachProgressDialog = dialog
    }

    /**
     * The callback is only passed as onConfirm; no negative or cancel handler is given.
     */
    fun showAttachSubmit(callback: () -> Unit) {
        if (isAttachSubmitShown()) return
        val dialog = PopupUtils.createAlertDialog(
                context = context,
                titleRes = R.string.vkim_popup_pinned_msg_attach_submit_title,
                messageRes = R.string.vkim_popup_pinned_msg_attach_submit_desc,
                positiveBtnRes = R.string.vkim_popup_pinned_msg_attach_submit_yes,
                negativeBtnRes = R.string.vkim_popup_pinned_msg_attach_submit_no,
                onConfirm = callback,
                onDismiss = { attachSubmitDialog = null }
        )
        dialog.show()
        attachSubmitDialog = dialog
    }

    /**
     * onCancel is passed both as onNegative and as onCancel, so a declined prompt reports through
     * one callback either way; both default to null.
     */
    fun showDetachSubmit(
            onConfirm: (() -> Unit)? = null,
            onCancel: (() -> Unit)? = null
    ) {
        if (isDetachSubmitShown()) return
        val dialog = PopupUtils.createAlertDialog(
                context = context,
                titleRes = R.string.vkim_popup_pinned_msg_detach_sumit_title,
                messageRes = R.string.vkim_popup_pinned_msg_detach_sumit_desc,
                positiveBtnRes = R.string.vkim_popup_pinned_msg_detach_sumit_yes,
                negativeBtnRes = R.string.vkim_popup_pinned_msg_detach_sumit_cancel,
                onConfirm = onConfirm,
                onNegative = onCancel,
                onCancel = onCancel,
                onDismiss = { detachSubmitDialog = null }
        )
        dialog.show()
        detachSubmitDialog = dialog
    }

    fun showAttachProgress(callback: () -> Unit, dismissOnHide: Boolean) {
        if (isAttachProgressShown()) return
        // A show that is only scheduled does not make isAttachProgressShown true, so cancelling
        // here keeps one pending show per token instead of adding a second.
        scheduler.cancel(attachToken)
        scheduler.scheduleAction(
                runnable = { showAttachProgressImpl(callback) },
                token = attachToken,
                dismissOnHide = dismissOnHide
        )
    }

    fun showDetachProgress(callback: () -> Unit, dismissOnHide: Boolean) {
        if (isDetachProgressShown()) return
        // Same as for attach: this replaces a pending detach show that has not yet run.
        scheduler.cancel(detachToken)
        scheduler.scheduleAction(
                runnable = { showDetachProgressImpl(callback) },
                token = detachToken,
                dismissOnHide = dismissOnHide
        )
    }

    /**
     * Nothing is scheduled for this dialog, so there is no token to cancel.
     */
    fun dismissAttachSubmit() {
        attachSubmitDialog?.dismiss()
    }

    fun isAttachSubmitShown(): Boolean {
        return attachSubmitDialog.isShown()
    }

    fun dismissAttachProgress() {
        // Cancelling first stops a pending scheduled show from opening after this dismissal.
        scheduler.cancel(attachToken)
        attachProgressDialog?.dismiss()
    }

    fun isAttachProgressShown(): Boolean {
        return attachProgressDialog.isShown()
    }

    fun dismissDetachSubmit() {
        detachSubmitDialog?.dismiss()
    }

    fun isDetachSubmitShown(): Boolean {
        return detachSubmitDialog.isShown()
    }

    fun dismissDetachProgress() {
        // Cancelling first stops a pending scheduled show from opening after this dismissal.
        scheduler.cancel(detachToken)
        detachProgressDialog?.dismiss()
    }

    fun isDetachProgressShown(): Boolean {
        return detachProgressDialog.isShown()
    }

    /**
     * Covers both confirmations and both progress dialogs, including progress shows still waiting
     * in the scheduler.
     */
    fun dismissAll() {
        dismissAttachSubmit()
        dismissAttachProgress()
        dismissDetachSubmit()
        dismissDetachProgress()
    }
}
