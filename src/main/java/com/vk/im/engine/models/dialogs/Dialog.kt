package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.messages.Msg

/** A dialog (conversation): its id, its pinned message and the text of its conversation bar, if any. */
class Dialog(private val id: Int, val pinnedMsg: Msg?, val barText: String?) {
    /** The dialog's (peer's) id. */
    fun a() = id
}
