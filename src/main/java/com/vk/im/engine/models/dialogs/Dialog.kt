package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member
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
    /** A chat of several members. */
    fun isChat() = id > 2000000000

    /**
     * A dialog without settings (not a chat) is never a channel.
     */
    fun isChannel() = chatSettings?.isChannel == true
}

/** A chat's settings; left: the user has left it. */
class ChatSettings(val isChannel: Boolean, val left: Boolean)

/** A dialog with the users it names; parcelled (a screen's argument) with the dialog's id, title and settings only. */
class DialogExt(val dialog: Dialog, val profiles: ProfilesSimpleInfo) : Serializer.StreamParcelableAdapter() {
    override fun serializeTo(s: Serializer) {
        // Only the id, title and settings travel. The pinned and last messages, unread count and
        // mute are lost, and the creator fills defaults and empty profiles.
        s.writeInt(dialog.id)
        s.writeString(dialog.title)
        val chat = dialog.chatSettings
        // This flag tells the reader whether the two settings booleans follow.
        s.writeBoolean(chat != null)
        if (chat != null) {
            s.writeBoolean(chat.isChannel)
            s.writeBoolean(chat.left)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<DialogExt>() {
            // Reads in the order serializeTo writes: id, title, flag, then isChannel and left.
            override fun createFromSerializer(s: Serializer) = DialogExt(Dialog(null, null, s.readInt(), s.readString(),
                chatSettings = if (s.readBoolean()) ChatSettings(s.readBoolean(), s.readBoolean()) else null), ProfilesSimpleInfo())

            override fun newArray(size: Int) = arrayOfNulls<DialogExt>(size)
        }
    }
}

/** A member of a chat: its type and id. */
class DialogMember(val member: Member) {
    val type get() = member.type

    val id get() = member.id
}

/** A chat's members; size: how many. */
class DialogMembersList(val list: List<DialogMember>) : Iterable<DialogMember> by list {
    /**
     * The same as the list's size; iteration goes through the list.
     */
    val size get() = list.size
}

/** Dialogs found (a page of total), messages found, and the users they name. */
class DialogsPage(val dialogs: List<Dialog>, val total: Int, val profiles: ProfilesSimpleInfo, val msgs: List<Msg>)
