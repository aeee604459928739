package com.vk.im.engine.events

import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.account.AccountInfo
import com.vk.im.engine.models.dialogs.DialogsFilter

/** What the engine tells its subscribers (ImEngine.observeEvents); cause names what led to it, if known. */
abstract class Event(val cause: Any?)

class OnMsgRequestChangedEvent(
    cause: Any?,
    val dialogId: Int,
    val oldStatus: MsgRequestStatus,
    val newStatus: MsgRequestStatus
) : Event(cause)

class OnAccountInfoUpdateEvent(cause: Any?, val info: AccountInfo) : Event(cause)

class OnDialogsCountChangedEvent(cause: Any?, val filter: DialogsFilter, val count: Int) : Event(cause)
