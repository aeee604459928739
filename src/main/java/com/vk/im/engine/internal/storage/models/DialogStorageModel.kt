package com.vk.im.engine.internal.storage.models

import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.dialogs.ChatSettings

/**
 * A stored dialog. The local values are the user's own (e.g. read or answered here) and start as the
 * server's; a null local status means none was set here. pinnedMsgId is 0 when none is pinned; barText is
 * the conversation bar's text, null when it has none; title is the chat's or the user's name; chatSettings
 * are a chat's (null for others).
 */
data class DialogStorageModel(
    val id: Int,
    val unreadCount: Int,
    val localUnreadCount: Int,
    val msgRequestStatus: MsgRequestStatus,
    val localMsgRequestStatus: MsgRequestStatus?,
    val pinnedMsgId: Int,
    val barText: String?,
    val title: String?,
    val chatSettings: ChatSettings?
)
