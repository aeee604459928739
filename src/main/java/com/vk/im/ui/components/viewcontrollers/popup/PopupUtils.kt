/*
 * Builds the messages screens' dialogs, each with optional callbacks for its buttons, cancel and
 * dismiss. The progress, alert and list dialogs route cancelling through CancelListener.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import android.support.v7.app.AlertDialog
import com.dalsaza.lite.VKAlertDialog
import com.vk.core.dialogs.VKProgressDialog
import com.vk.im.ui.R

/**
 * In the submit dialog a non-zero titleRes wins over title, and the negative button only closes
 * the dialog. In the list dialog onSelect gets the tapped item's index, and titleRes 0 leaves no
 * title.
 */
object PopupUtils {
    /** A progress dialog with the text (textRes or messageRes) under the title; cancelling it calls callback or onCancel. */
    fun createProgressDialog(
        context: Context, title: CharSequence? = null, textRes: Int = 0, messageRes: Int = textRes, callback: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = callback, onDismiss: (() -> Unit)? = null
    ) = VKProgressDialog(context).apply {
        setTitle(title)
        // messageRes falls back to textRes, so passing only textRes sets the message.
        setMessage(context.getString(messageRes))
        // onCancel defaults to callback, so a single callback also serves cancelling.
        setOnCancelListener(CancelListener(onCancel))
        // Dismiss fires however the dialog closes, cancelling included.
        setOnDismissListener { onDismiss?.invoke() }
    }

    /**
     * The positive button calls onConfirm and the negative button onNegative; either one also
     * closes the dialog.
     */
    fun createAlertDialog(
        context: Context, titleRes: Int, messageRes: Int, positiveBtnRes: Int, negativeBtnRes: Int, onConfirm: (() -> Unit)?,
        onNegative: (() -> Unit)? = null, onCancel: (() -> Unit)? = null, onDismiss: (() -> Unit)? = null
    ): Dialog = VKAlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes)
        .setPositiveButton(positiveBtnRes) { _, _ -> onConfirm?.invoke() }
        .setNegativeButton(negativeBtnRes) { _, _ -> onNegative?.invoke() }
        .setOnCancelListener(CancelListener(onCancel))
        .setOnDismissListener { onDismiss?.invoke() }
        .create()

    /** A question (title, or titleRes when given) with a yes and a no. */
    fun createSubmitDialog(
        context: Context, title: CharSequence? = null, titleRes: Int = 0, messageRes: Int, positiveRes: Int, negativeRes: Int,
        onPositive: (() -> Unit)? = null, onDismiss: (() -> Unit)? = null
    ): AlertDialog = AlertDialog.Builder(context, R.style.VkIm_Dialog_Submit)
        .setTitle(if (titleRes != 0) context.getString(titleRes) else title).setMessage(messageRes)
        .setPositiveButton(positiveRes) { _, _ -> onPositive?.invoke() }
        .setNegativeButton(negativeRes, null)
        .setOnDismissListener { onDismiss?.invoke() }
        .create()

    /** A list of items to choose one from. */
    fun createListDialog(
        context: Context, titleRes: Int = 0, items: List<String>, onSelect: (Int) -> Unit, onCancel: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ): AlertDialog = AlertDialog.Builder(context, R.style.VkIm_Dialog_Submit)
        .setTitle(if (titleRes != 0) context.getString(titleRes) else null)
        .setItems(items.toTypedArray()) { _, i -> onSelect(i) }
        .setOnCancelListener(CancelListener(onCancel))
        .setOnDismissListener { onDismiss?.invoke() }
        .create()
}
