package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import com.dalsaza.lite.VKAlertDialog

object PopupUtils {
    /** A progress dialog with the text; cancelling it calls callback. */
    fun createProgressDialog(context: Context, textRes: Int, callback: (() -> Unit)? = null, onDismiss: (() -> Unit)? = null) =
        ProgressDialog(context).apply {
            setMessage(context.getString(textRes))
            setOnCancelListener(CancelListener(callback))
            setOnDismissListener { onDismiss?.invoke() }
        }

    fun createAlertDialog(
        context: Context, titleRes: Int, messageRes: Int, positiveBtnRes: Int, negativeBtnRes: Int, onConfirm: (() -> Unit)?,
        onNegative: (() -> Unit)? = null, onCancel: (() -> Unit)? = null, onDismiss: (() -> Unit)? = null
    ): Dialog = VKAlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes)
        .setPositiveButton(positiveBtnRes) { _, _ -> onConfirm?.invoke() }
        .setNegativeButton(negativeBtnRes) { _, _ -> onNegative?.invoke() }
        .setOnCancelListener(CancelListener(onCancel))
        .setOnDismissListener { onDismiss?.invoke() }
        .create()
}
