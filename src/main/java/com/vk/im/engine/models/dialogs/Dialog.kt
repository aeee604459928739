package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.messages.Msg

/** A dialog (conversation): its pinned message and the text of its conversation bar, if any. */
class Dialog(val pinnedMsg: Msg?, val barText: String?)
