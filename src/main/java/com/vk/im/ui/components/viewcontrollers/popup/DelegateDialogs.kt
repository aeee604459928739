/*
 * Shows and tracks the pop-ups for chat actions: pickable action lists, yes/no confirmations and
 * progress pop-ups. Each kind of pop-up has its own nullable field. Every show method first
 * dismisses the pop-up of its kind, then builds a new one through PopupUtils or
 * AlertDialog.Builder, shows it and stores it, and the dismiss listener sets the field back to
 * null. The avatar, title, invite, kick, leave and return progress pop-ups are not shown directly:
 * they are passed to PopupScheduler under a per-kind key together with the caller's `now` flag,
 * and their dismiss methods call scheduler.cancel with that key before closing the visible pop-up.
 * The ...ForDialog wrappers turn a Dialog and its profiles into a title, and dismissAll closes
 * every kind.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.widget.ArrayAdapter
import com.vk.core.dialogs.VKProgressDialog
import com.vk.core.extensions.retain
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.R
import com.vk.im.ui.components.common.AvatarAction
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.formatters.DisplayNameFormatter
import java.util.concurrent.TimeUnit

class DelegateDialogs(
        private val context: Context,
        private val scheduler: PopupScheduler
) {

    /**
     * The formatter is built only when formatDialogTitle first reads nameFormatter; the Lazy is
     * kept as a field and the delegated property below reads through it.
     */
    private val nameFormatterLazy = lazy {
        DisplayNameFormatter()
    }
    private val nameFormatter by nameFormatterLazy

    /**
     * Each of these fields holds the pop-up of its kind that is showing, or null. A show method
     * sets it only after show(), and both the dismiss listener and the matching dismiss method
     * reset it. Because every show method dismisses first, there is at most one pop-up per kind.
     */
    private var actionDialog: AlertDialog? = null
    private var avatarActionsDialog: AlertDialog? = null
    private var avatarRemoveDialog: AlertDialog? = null

    private var avatarProgressDialog: VKProgressDialog? = null
    private var titleProgressDialog: VKProgressDialog? = null
    private var dndPeriodDialog: AlertDialog? = null
    private var inviteProgressDialog: VKProgressDialog? = null
    private var kickProgressDialog: VKProgressDialog? = null
    private var leaveSubmitDialog: AlertDialog? = null
    private var leaveProgressDialog: VKProgressDialog? = null
    private var returnProgressDialog: VKProgressDialog? = null
    private var clearSubmitDialog: AlertDialog? = null
    private var clearProgressDialog: VKProgressDialog? = null

    /**
     * Calls dismiss() and then nulls the field; the dismiss listener also nulls it, so setting it
     * twice does no harm.
     */
    fun dismissActionDialog() {
        actionDialog?.dismiss()
        actionDialog = null
    }

    /**
     * Formats the title from the dialog and profiles, then hands off to showDialogActionList,
     * which handles filtering and ordering.
     */
    fun showDialogActions(dialog: Dialog, profiles: ProfilesSimpleInfo, actions: List<DialogAction>, onSelect: ((DialogAction) -> Unit)?, onCancel: (() -> Unit)?) {
        val title = formatDialogTitle(dialog, profiles)
        showDialogActionList(title, actions, onSelect, onCancel)
    }

    fun showClearSubmitForDialog(dialog: Dialog, profiles: ProfilesSimpleInfo, onSubmit: (() -> Unit)?) {
        val title = formatDialogTitle(dialog, profiles)
        showClearSubmit(title, onSubmit)
    }

    /**
     * dialog.isChannel() decides whether the channel or the chat wording is used once the
     * scheduled pop-up appears.
     */
    fun showLeaveProgressForDialog(dialog: Dialog, profiles: ProfilesSimpleInfo, onCancel: (() -> Unit)?, now: Boolean) {
        val title = formatDialogTitle(dialog, profiles)
        showLeaveProgress(dialog.isChannel(), title, onCancel, now)
    }

    fun showLeaveSubmitForDialog(dialog: Dialog, profiles: ProfilesSimpleInfo, reset: Boolean, onSubmit: (() -> Unit)?) {
        val title = formatDialogTitle(dialog, profiles)
        showLeaveSubmit(dialog.isChannel(), reset, title, onSubmit)
    }

    /**
     * Dismissing first passes avatarActionKey to scheduler.cancel and closes any visible avatar
     * progress before a new one is scheduled.
     */
    fun showAvatarActionProgressFor(action: AvatarAction, onCancel: (() -> Unit)?, now: Boolean) {
        dismissAvatarProgress()

        // Only REMOVE gets the removal text; any other action, such as CHANGE_BY_CAMERA or
        // CHANGE_BY_GALLERY, gets the change text.
        val descRes = when (action) {
            AvatarAction.REMOVE -> {
                R.string.vkim_popup_avatar_remove_progress_desc
            }
            else -> {
                R.string.vkim_popup_avatar_change_progress_desc
            }
        }
        // This kind goes through scheduleRunnable with an explicit Runnable, while the other
        // scheduled kinds use schedule with a lambda; all of them pass a key and `now`.
        scheduler.scheduleRunnable(Runnable {
            showAvatarActionProgress(descRes, onCancel)
        }, avatarActionKey, now)
    }

    /**
     * The caller's list only decides which actions appear; their order and titles come from
     * DIALOG_ACTION_INFO.
     */
    fun showDialogActionList(title: CharSequence?, actions: List<DialogAction>, onSelect: ((DialogAction) -> Unit)?, onCancel: (() -> Unit)?) {
        dismissActionDialog()

        // With an empty list the previous action dialog has still been closed, but nothing new is
        // shown and neither callback runs.
        if (actions.isEmpty()) {
            return
        }

        // Keeping only the map's keys puts the actions in the map's order and drops duplicates.
        // For example, [LEAVE, CLEAR_HISTORY, LEAVE] becomes [CLEAR_HISTORY, LEAVE]. If none of
        // the requested actions is in the map, the dialog still opens with an empty list.
        val actionsFiltered = DIALOG_ACTION_INFO.keys.toMutableList().apply {
            retainAll(actions)
        }
        val actionTitlesFiltered = actionsFiltered.map { action ->
            val titleRes = DIALOG_ACTION_INFO[action] ?: throw IllegalArgumentException("Unknown action: $action")
            context.getString(titleRes)
        }

        // Titles were mapped from actionsFiltered in the same order, so the row index i given to
        // the click listener points back to actionsFiltered[i].
        val adapter = ArrayAdapter<String>(context, R.layout.vkim_alert_item_simple, actionTitlesFiltered)
        val dialog = AlertDialog.Builder(context, R.style.VkIm_Dialog_Submit)
                .setTitle(title)
                .setAdapter(adapter, DialogInterface.OnClickListener { _, i ->
                    onSelect?.invoke(actionsFiltered[i])
                })
                .setOnCancelListener(DialogInterface.OnCancelListener { onCancel?.invoke() })
                .setOnDismissListener(DialogInterface.OnDismissListener {
                    // Runs on every way the dialog closes (a row picked, a back press, a touch
                    // outside, or dismissActionDialog), so the field never refers to a closed
                    // dialog.
                    actionDialog = null
                })
                .setCancelable(true)
                .create()
        // A touch outside the dialog counts as a cancel, so the onCancel callback fires as well as
        // the dismiss listener.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        actionDialog = dialog
    }

    fun showClearSubmit(titleText: CharSequence = "", onSubmit: (() -> Unit)? = null) {
        dismissClearSubmit()

        // The positive button runs onSubmit if it was given; the negative button only closes the
        // dialog, and either way the dismiss callback clears clearSubmitDialog.
        val dialog = PopupUtils.createSubmitDialog(context,
                title = titleText,
                messageRes = R.string.vkim_msg_header_clear_submit_desc,
                positiveRes = R.string.vkim_yes,
                negativeRes = R.string.vkim_no,
                onPositive = { onSubmit?.invoke() },
                onDismiss = {
                    clearSubmitDialog = null
                })
        dialog.show()
        clearSubmitDialog = dialog
    }

    fun showClearProgressForDialog(dialog: Dialog, profiles: ProfilesSimpleInfo, onCancel: (() -> Unit)?) {
        val title = formatDialogTitle(dialog, profiles)
        showClearProgress(title, onCancel)
    }

    /**
     * dialog.isChannel() chooses between the return-to-channel and return-to-chat wording in
     * showReturnProgressImpl.
     */
    fun showReturnProgressForDialog(dialog: Dialog, profiles: ProfilesSimpleInfo, onCancel: (() -> Unit)?, now: Boolean) {
        val title = formatDialogTitle(dialog, profiles)
        showReturnProgress(dialog.isChannel(), title, onCancel, now)
    }

    /**
     * Unlike the other progress pop-ups, this one skips the scheduler and shows at once, so
     * dismissClearProgress has no key to cancel.
     */
    fun showClearProgress(titleText: CharSequence = "", onCancel: (() -> Unit)? = null) {
        dismissClearProgress()

        val dialog = PopupUtils.createProgressDialog(context,
                title = titleText,
                messageRes = R.string.vkim_msg_header_clear_progress_desc,
                onCancel = onCancel,
                onDismiss = {
                    clearProgressDialog = null
                })
        dialog.show()
        clearProgressDialog = dialog
    }

    /**
     * Like the action list, an empty list only closes the previous avatar dialog and shows
     * nothing.
     */
    fun showAvatarActions(actions: List<AvatarAction>, onSelect: ((AvatarAction) -> Unit)?) {
        dismissAvatarActionsDialog()

        if (actions.isEmpty()) {
            return
        }

        // The filtered copy is a LinkedHashMap, so its keys and values iterate in the same order.
        // That is why index i of the title list below matches actionsFilteredList[i].
        val content = avatarActionTitles.toMutableMap().apply {
            retain(actions)
        }
        val actionsFilteredList = content.keys.toList()
        val actionTitlesFiltered = content.values.map { context.getString(it.titleRes) }

        val dialog = PopupUtils.createListDialog(context, items = actionTitlesFiltered, onSelect = { i ->
            val action = actionsFilteredList[i]
            onSelect?.invoke(action)
        }, onDismiss = {
            avatarActionsDialog = null
        })
        dialog.show()
        avatarActionsDialog = dialog
    }

    /**
     * Offers fixed do-not-disturb durations and reports the chosen one in milliseconds.
     */
    fun showDndPeriodSelection(onSelect: ((Long) -> Unit)?, onCancel: (() -> Unit)?) {
        dismissDndPeriodDialog()

        // The durations are 3,600,000 ms (1 hour), 28,800,000 ms (8 hours), 86,400,000 ms (1 day)
        // and 604,800,000 ms (1 week), plus -1 for the forever entry.
        val periods = listOf(
                DndPeriod(TimeUnit.HOURS.toMillis(1), R.string.vkim_popup_dialog_dnd_period_1hour),
                DndPeriod(TimeUnit.HOURS.toMillis(8), R.string.vkim_popup_dialog_dnd_period_8hour),
                DndPeriod(TimeUnit.DAYS.toMillis(1), R.string.vkim_popup_dialog_dnd_period_1day),
                DndPeriod(TimeUnit.DAYS.toMillis(7), R.string.vkim_popup_dialog_dnd_period_1week),
                DndPeriod(-1L, R.string.vkim_popup_dialog_dnd_period_forever)
        )
        val list = periods.map { context.getString(it.titleRes) }
        // The row index maps straight back into periods. For example, picking the second row
        // passes 28,800,000 to onSelect, and picking the last row passes -1.
        val dialog = PopupUtils.createListDialog(context, titleRes = R.string.vkim_popup_dialog_dnd_period_title, items = list, onSelect = { i ->
            val period = periods[i]
            onSelect?.invoke(period.time)
        }, onCancel = onCancel, onDismiss = {
            dndPeriodDialog = null
        })
        dialog.show()
        dndPeriodDialog = dialog
    }

    /**
     * Runs when the scheduler fires. It does not dismiss first; it relies on
     * showAvatarActionProgressFor having called dismissAvatarProgress before it scheduled this.
     */
    private fun showAvatarActionProgress(descRes: Int, onCancel: (() -> Unit)?) {
        val dialog = PopupUtils.createProgressDialog(context,
                messageRes = descRes,
                onCancel = onCancel,
                onDismiss = {
                    avatarProgressDialog = null
                })
        dialog.show()
        avatarProgressDialog = dialog
    }

    fun showAvatarRemoveSubmit(onSubmit: (() -> Unit)?) {
        dismissAvatarRemoveDialog()

        // onSubmit is passed on unwrapped as the positive action, so a null onSubmit gives
        // PopupUtils a null handler.
        val dialog = PopupUtils.createSubmitDialog(context,
                titleRes = R.string.vkim_confirm,
                messageRes = R.string.vkim_popup_avatar_remove_submit_desc,
                positiveRes = R.string.vkim_popup_avatar_remove_submit_yes,
                negativeRes = R.string.vkim_no,
                onPositive = onSubmit,
                onDismiss = {
                    avatarRemoveDialog = null
                })
        dialog.show()
        avatarRemoveDialog = dialog
    }

    /**
     * With the defaults, `now` is false and the pop-up goes through the scheduler under
     * titleChangeKey; dismissTitleChangeProgress cancels that key.
     */
    fun showTitleChangeProgress(onCancelListener: (() -> Unit)? = null, now: Boolean = false) {
        dismissTitleChangeProgress()

        scheduler.schedule({
            showTitleChangeProgressImpl(onCancelListener)
        }, titleChangeKey, now)
    }

    private fun showTitleChangeProgressImpl(onCancel: (() -> Unit)?) {
        val dialog = PopupUtils.createProgressDialog(context,
                messageRes = R.string.vkim_popup_title_change_progress_desc,
                onCancel = onCancel,
                onDismiss = {
                    titleProgressDialog = null
                })
        dialog.show()
        titleProgressDialog = dialog
    }

    fun showLeaveProgress(isChannel: Boolean, titleText: CharSequence = "", onCancelListener: (() -> Unit)? = null, now: Boolean = false) {
        dismissLeaveProgress()

        scheduler.schedule({
            showLeaveProgressImpl(isChannel, titleText, onCancelListener)
        }, leaveKey, now)
    }

    /**
     * The description differs for channels and chats, while the title stays the formatted dialog
     * name passed in.
     */
    private fun showLeaveProgressImpl(channel: Boolean, title: CharSequence, onCancel: (() -> Unit)?) {
        val descRes = if (channel) {
            R.string.vkim_msg_header_leave_channel_progress_desc
        } else {
            R.string.vkim_msg_header_leave_chat_progress_desc
        }
        val dialog = PopupUtils.createProgressDialog(context,
                title = title,
                messageRes = descRes,
                onCancel = { onCancel?.invoke() },
                onDismiss = {
                    leaveProgressDialog = null
                })
        dialog.show()
        leaveProgressDialog = dialog
    }

    /**
     * The branches are checked in order, so the channel text wins over reset. For example,
     * channel=true with reset=true gives the leave-channel text, and channel=false with reset=true
     * gives the clear-and-leave text.
     */
    fun showLeaveSubmit(channel: Boolean, reset: Boolean, titleText: CharSequence = "", onSubmit: (() -> Unit)? = null) {
        dismissLeaveSubmit()

        val descRes = when {
            channel -> R.string.vkim_msg_header_leave_channel_submit_desc
            reset -> R.string.vkim_dialogs_list_clear_and_leave_submit_desc
            else -> R.string.vkim_msg_header_leave_chat_submit_desc
        }

        val dialog = PopupUtils.createSubmitDialog(context,
                title = titleText,
                messageRes = descRes,
                positiveRes = R.string.vkim_yes,
                negativeRes = R.string.vkim_no,
                onPositive = { onSubmit?.invoke() },
                onDismiss = {
                    leaveSubmitDialog = null
                })
        dialog.show()
        leaveSubmitDialog = dialog
    }

    /**
     * Scheduled under inviteKey, so dismissInviteProgress both cancels that key and closes a
     * pop-up that is already showing.
     */
    fun showInviteProgress(onCancel: (() -> Unit)?, now: Boolean) {
        dismissInviteProgress()

        scheduler.schedule({
            showInviteProgressImpl(onCancel)
        }, inviteKey, now)
    }

    private fun showInviteProgressImpl(onCancel: (() -> Unit)?) {
        val dialog = PopupUtils.createProgressDialog(context,
                messageRes = R.string.vkim_popup_invite_to_chat_progress_desc,
                onCancel = { onCancel?.invoke() },
                onDismiss = {
                    inviteProgressDialog = null
                })
        dialog.show()
        inviteProgressDialog = dialog
    }

    /**
     * Same scheduling pattern as the invite progress, but under kickKey.
     */
    fun showKickProgress(onCancel: (() -> Unit)?, now: Boolean) {
        dismissKickProgress()

        scheduler.schedule({
            showKickProgressImpl(onCancel)
        }, kickKey, now)
    }

    private fun showKickProgressImpl(onCancel: (() -> Unit)?) {
        val dialog = PopupUtils.createProgressDialog(context,
                messageRes = R.string.vkim_popup_kick_from_chat_progress_desc,
                onCancel = { onCancel?.invoke() },
                onDismiss = {
                    kickProgressDialog = null
                })
        dialog.show()
        kickProgressDialog = dialog
    }

    /**
     * Scheduled under returnKey, and the channel flag is carried into the deferred call so it
     * picks the wording.
     */
    fun showReturnProgress(channel: Boolean, titleText: CharSequence = "", onCancel: (() -> Unit)? = null, now: Boolean = false) {
        dismissReturnProgress()

        scheduler.schedule({
            showReturnProgressImpl(channel, titleText, onCancel)
        }, returnKey, now)
    }

    private fun showReturnProgressImpl(channel: Boolean, title: CharSequence, onCancel: (() -> Unit)?) {
        val descRes = if (channel) {
            R.string.vkim_msg_header_return_to_channel_progress_desc
        } else {
            R.string.vkim_msg_header_return_to_chat_progress_desc
        }
        val dialog = PopupUtils.createProgressDialog(context,
                title = title,
                messageRes = descRes,
                onCancel = { onCancel?.invoke() },
                onDismiss = { returnProgressDialog = null })
        dialog.show()
        returnProgressDialog = dialog
    }

    fun dismissAvatarActionsDialog() {
        avatarActionsDialog?.dismiss()
        avatarActionsDialog = null
    }

    fun dismissAvatarRemoveDialog() {
        avatarRemoveDialog?.dismiss()
        avatarRemoveDialog = null
    }

    /**
     * The scheduled progress kinds pass their key to scheduler.cancel before closing the visible
     * pop-up, so calling this covers both a scheduled show and a visible one.
     */
    fun dismissAvatarProgress() {
        scheduler.cancel(avatarActionKey)
        avatarProgressDialog?.dismiss()
        avatarProgressDialog = null
    }

    fun dismissTitleChangeProgress() {
        scheduler.cancel(titleChangeKey)
        titleProgressDialog?.dismiss()
        titleProgressDialog = null
    }

    fun dismissDndPeriodDialog() {
        dndPeriodDialog?.dismiss()
        dndPeriodDialog = null
    }

    fun dismissInviteProgress() {
        scheduler.cancel(inviteKey)
        inviteProgressDialog?.dismiss()
        inviteProgressDialog = null
    }

    fun dismissKickProgress() {
        scheduler.cancel(kickKey)
        kickProgressDialog?.dismiss()
        kickProgressDialog = null
    }

    fun dismissLeaveSubmit() {
        leaveSubmitDialog?.dismiss()
        leaveSubmitDialog = null
    }

    fun dismissLeaveProgress() {
        scheduler.cancel(leaveKey)
        leaveProgressDialog?.dismiss()
        leaveProgressDialog = null
    }

    fun dismissReturnProgress() {
        scheduler.cancel(returnKey)
        returnProgressDialog?.dismiss()
        returnProgressDialog = null
    }

    /**
     * Clear confirmations are shown directly and never scheduled, so there is no key to cancel
     * here.
     */
    fun dismissClearSubmit() {
        clearSubmitDialog?.dismiss()
        clearSubmitDialog = null
    }

    fun dismissClearProgress() {
        clearProgressDialog?.dismiss()
        clearProgressDialog = null
    }

    /**
     * Goes through every kind: four without scheduler keys (action, avatar-actions, avatar-remove
     * and DND pickers), the two leave and clear confirmations, the clear progress, and the six
     * scheduled progress kinds, each of whose dismiss methods cancels its key.
     */
    fun dismissAll() {
        dismissActionDialog()

        dismissAvatarActionsDialog()
        dismissAvatarRemoveDialog()
        dismissAvatarProgress()

        dismissTitleChangeProgress()

        dismissDndPeriodDialog()
        dismissInviteProgress()
        dismissKickProgress()
        dismissLeaveSubmit()
        dismissLeaveProgress()
        dismissReturnProgress()
        dismissClearSubmit()
        dismissClearProgress()
    }

    /**
     * The first call creates the DisplayNameFormatter through the lazy delegate; later calls reuse
     * it.
     */
    private fun formatDialogTitle(dialog: Dialog, profiles: ProfilesSimpleInfo): CharSequence {
        return nameFormatter.format(dialog, profiles)
    }

    /**
     * Wraps only the title resource for an avatar action; showAvatarActions reads titleRes from
     * it.
     */
    private data class AvatarActionEntry(val titleRes: Int)

    /**
     * time is the duration in milliseconds handed to the DND onSelect callback, or -1 for the
     * forever entry.
     */
    private data class DndPeriod(val time: Long, @StringRes val titleRes: Int)

    private companion object {

        /**
         * The keys are plain objects that are told apart only by identity, one per scheduled kind.
         * They live in the companion, so every DelegateDialogs instance uses the same keys.
         */
        private val avatarActionKey = Any()
        private val titleChangeKey = Any()
        private val inviteKey = Any()
        private val kickKey = Any()
        private val leaveKey = Any()
        private val returnKey = Any()

        /**
         * linkedMapOf keeps insertion order, and that order is the on-screen order of the action
         * list whatever order the caller passes in.
         */
        private val DIALOG_ACTION_INFO = linkedMapOf(
                DialogAction.CREATE_SHORTCUT to R.string.vkim_dialogs_list_option_create_shortcut,
                DialogAction.NOTIFICATIONS_ON to R.string.vkim_dialogs_list_option_notifications_on,
                DialogAction.NOTIFICATIONS_OFF to R.string.vkim_dialogs_list_option_notifications_off,
                DialogAction.MSGS_RECEIVE_ENABLED_ON to R.string.vkim_dialogs_list_option_msg_receive_enable,
                DialogAction.MSGS_RECEIVE_ENABLED_OFF to R.string.vkim_dialogs_list_option_msg_receive_disable,
                DialogAction.CLEAR_HISTORY to R.string.vkim_dialogs_list_option_clear,
                DialogAction.CLEAR_HISTORY_AND_LEAVE to R.string.vkim_dialogs_list_option_clear_and_leave,
                DialogAction.RETURN to R.string.vkim_dialogs_list_option_return,
                DialogAction.RETURN_TO_CHANNEL to R.string.vkim_msg_header_menu_return_to_channel,
                DialogAction.LEAVE_CHANNEL to R.string.vkim_msg_header_menu_leave_channel,
                DialogAction.LEAVE to R.string.vkim_msg_header_menu_leave_chat
        )
        /**
         * The insertion order here sets the row order of the avatar dialog: gallery, then camera,
         * then remove.
         */
        private val avatarActionTitles = linkedMapOf(
                AvatarAction.CHANGE_BY_GALLERY to AvatarActionEntry(R.string.vkim_take_photo_from_gallery),
                AvatarAction.CHANGE_BY_CAMERA to AvatarActionEntry(R.string.vkim_take_photo_from_camera),
                AvatarAction.REMOVE to AvatarActionEntry(R.string.vkim_chat_settings_avatar_remove)
        )
    }
}
