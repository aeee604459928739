package com.vk.im.engine.events

import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.account.AccountInfo
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.Msg

/** What the engine tells its subscribers (ImEngine.observeEvents); cause names what led to it, if known. */
abstract class Event(val cause: Any?)

/**
 * A dialog's message request went from oldStatus to newStatus.
 */
class OnMsgRequestChangedEvent(
    cause: Any?,
    val dialogId: Int,
    val oldStatus: MsgRequestStatus,
    val newStatus: MsgRequestStatus
) : Event(cause)

/**
 * The signed-in account's info was stored anew.
 */
class OnAccountInfoUpdateEvent(cause: Any?, val info: AccountInfo) : Event(cause)

/**
 * The stored dialog count of the filter changed. The storage trigger sends it with a null cause.
 */
class OnDialogsCountChangedEvent(cause: Any?, val filter: DialogsFilter, val count: Int) : Event(cause)

/** Messages this account sent (MsgSendCmd), to be shown at the newest end of their dialog. */
class OnMsgSendEvent(cause: Any?, val msgs: List<Msg>) : Event(cause)

/** The cached data of a dialog changed: whoever shows it reads it again. */
class OnCacheInvalidatedEvent(cause: Any?, val dialogId: Int) : Event(cause)

/** How far an attachment's upload has come; it is over when current reaches total. */
class OnAttachUploadProgressEvent(cause: Any?, val attach: Attach, val current: Int, val total: Int) : Event(cause)

/** Who is typing in a dialog now (none: nobody). */
class OnDialogTypingEvent(cause: Any?, val dialogId: Int, val composing: List<com.vk.im.engine.models.typing.MsgComposing>) : Event(cause)
