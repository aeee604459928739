package com.vk.im.ui.components.common

import android.widget.Toast
import com.vk.core.util.AppContextHolder

enum class DialogAction {
    CREATE_SHORTCUT, NOTIFICATIONS_ON, NOTIFICATIONS_OFF, MSGS_RECEIVE_ENABLED_ON, MSGS_RECEIVE_ENABLED_OFF, CLEAR_HISTORY,
    CLEAR_HISTORY_AND_LEAVE, RETURN, RETURN_TO_CHANNEL, LEAVE_CHANNEL, LEAVE
}

enum class AvatarAction { CHANGE_BY_GALLERY, CHANGE_BY_CAMERA, REMOVE }

/** What changed a dialogs list's filter: its selector, or an empty state's link. */
enum class DialogsFilterChangeSource { SELECTOR, EMPTY_VIEW }

object NotifyIdUtils {
    /** Shows the error's message as a toast. */
    @JvmStatic
    fun showError(e: Throwable) = Toast.makeText(AppContextHolder.context, (e.cause ?: e).message, Toast.LENGTH_SHORT).show()
}
