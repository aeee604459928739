package com.vk.im.ui.components.dialogs_list.vc_impl

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.R
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.components.common.DialogAction.*
import com.vk.im.ui.components.common.DialogsFilterChangeSource
import com.vk.im.ui.components.viewcontrollers.LazyVc
import com.vk.im.ui.components.viewcontrollers.popup.DelegateDialogs
import com.vk.im.ui.components.viewcontrollers.popup.PopupScheduler
import me.grishka.appkit.views.DividerItemDecoration

/** What the dialogs list tells its presenter. */
interface DialogsListVcCallback {
    fun onLoadMore(cause: Any?)

    fun onFilterChanged(filter: DialogsFilter, source: DialogsFilterChangeSource)

    fun onDialogClick(dialog: Dialog, profiles: ProfilesSimpleInfo)

    fun onDialogSelected(dialog: Dialog)

    /** Scrolled a bit down or up (nothing on the screen follows it). */
    fun onScrollThresholdDown() {}

    fun onScrollThresholdUp() {}

    /** An action chosen (and confirmed) for the dialog; period: how long notifications stay off (ms, -1 for ever). */
    fun onDialogAction(dialog: Dialog, action: DialogAction, period: Long)
}

/** The empty states' links: the message requests, or all dialogs again. */
class EmptyStateCallback(private val vc: DialogsListVc) : EmptyMainVc.EmptyMainVcCallback, EmptyUnreadVc.EmptyUnreadVcCallback {
    /**
     * A click on the empty list goes to the message requests, as the label does.
     */
    override fun onEmptyClick() = onLabelClick()

    override fun onLabelClick() = vc.onFilterChanged(DialogsFilter.REQUESTS, DialogsFilterChangeSource.EMPTY_VIEW)

    /**
     * Goes back to all dialogs from the unread filter's empty state.
     */
    override fun onSwitchClick() = vc.onFilterChanged(DialogsFilter.MAIN, DialogsFilterChangeSource.EMPTY_VIEW)
}

/** No message requests: its layout's text. */
class EmptyRequestsVc(vcId: Int, rootView: View) : LazyVc(vcId, rootView) {
    override fun onInflate(view: View) {}
}

class ItemDecorationDivider(context: Context) :
    DividerItemDecoration(ColorDrawable(ContextCompat.getColor(context, R.color.vkim_divider)), 1)

/** A dialog's actions, each confirmed where it needs and handed on; the chosen action's progress. */
class PopupHelper(context: Context) {
    private val delegate = DelegateDialogs(context, PopupScheduler())
    private var callback: DialogsListVcCallback? = null
    /**
     * The last chosen action, so showPopup knows which progress to show.
     */
    private var action: DialogAction? = null

    fun setCallback(callback: DialogsListVcCallback?) {
        this.callback = callback
    }

    fun showPopupWithActions(dialog: Dialog, profiles: ProfilesSimpleInfo, actions: List<DialogAction>) =
        delegate.showDialogActions(dialog, profiles, actions, { a ->
            action = a
            // Notifications on, and every action without a period, pass 0.
            val run: () -> Unit = { callback?.onDialogAction(dialog, a, 0) }
            when (a) {
                // Turning notifications off first asks for a period, and that period is handed on.
                NOTIFICATIONS_OFF -> delegate.showDndPeriodSelection({ callback?.onDialogAction(dialog, a, it) }, null)
                CLEAR_HISTORY -> delegate.showClearSubmitForDialog(dialog, profiles, run)
                // One confirmation serves every leave; the flag marks that history is cleared too.
                LEAVE, LEAVE_CHANNEL, CLEAR_HISTORY_AND_LEAVE -> delegate.showLeaveSubmitForDialog(dialog, profiles, a == CLEAR_HISTORY_AND_LEAVE, run)
                else -> run()
            }
        }, null)

    /** The chosen action's progress (none when quickly done). */
    fun showPopup(dialog: Dialog, profiles: ProfilesSimpleInfo) = when (action) {
        // Shortcut and notifications show no progress.
        CLEAR_HISTORY -> delegate.showClearProgressForDialog(dialog, profiles, null)
        LEAVE, LEAVE_CHANNEL, CLEAR_HISTORY_AND_LEAVE -> delegate.showLeaveProgressForDialog(dialog, profiles, null, false)
        RETURN, RETURN_TO_CHANNEL -> delegate.showReturnProgressForDialog(dialog, profiles, null, false)
        else -> Unit
    }

    fun hidePopup(dialog: Dialog, profiles: ProfilesSimpleInfo) {
        // Dismisses all three kinds, so it needs no record of which one is up.
        delegate.dismissClearProgress()
        delegate.dismissLeaveProgress()
        delegate.dismissReturnProgress()
    }

    /** The progress again, for the dialog as it is now. */
    fun updatePopup(dialog: Dialog, profiles: ProfilesSimpleInfo) {
        hidePopup(dialog, profiles)
        showPopup(dialog, profiles)
    }

    fun dismiss() = delegate.dismissAll()
}
