package com.vk.im.ui.bridges

import com.vk.im.ui.fragments.ChatFragment

object ImUiBridgeProvider {
    @JvmStatic
    fun a() = ImUiBridge
}

/** The app's screens the messages screens open: f() the dialogs' ones. */
object ImUiBridge {
    fun f() = DialogsBridge
}

object DialogsBridge {
    /** Opens a chat. */
    fun a() = ChatFragment.aq()
}
