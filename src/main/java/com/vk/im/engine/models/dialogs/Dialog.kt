package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.messages.Msg

/**
 * A dialog (conversation) with a user, a community (negative id) or a chat (id above 2e9): its pinned message, the
 * text of its conversation bar, title, unread count, last message, settings (chats only), muted notifications.
 */
class Dialog @JvmOverloads constructor(
    val pinnedMsg: Msg?, val barText: String?, val id: Int = 0, val title: String? = null, val unreadCount: Int = 0,
    val lastMsg: Msg? = null, val chatSettings: ChatSettings? = null, val muted: Boolean = false
) {
    fun a() = id

    fun n() = chatSettings

    /** A chat of several members. */
    fun v() = id > 2000000000

    fun isChannel() = chatSettings?.isChannel == true
}

/** A chat's settings; k(): the user has left it. */
class ChatSettings(val isChannel: Boolean, val left: Boolean) {
    fun k() = left
}

/** A dialog with the users it names. */
class DialogExt(val dialog: Dialog, val profiles: ProfilesSimpleInfo) {
    fun a() = dialog
}

/** Dialogs found (a page of total), messages found, and the users they name. */
class DialogsPage(val dialogs: List<Dialog>, val total: Int, val profiles: ProfilesSimpleInfo, val msgs: List<Msg>)
