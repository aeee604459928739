package com.vk.im.ui.components.chat_settings

import com.vk.im.engine.models.dialogs.DialogMembersList

/**
 * What the chat settings ask of their screen: a() a photo from the gallery, b() from the camera, a(members) the
 * picker of members to invite, a(query) the action mode for the typed title (its action saves it), c() its end.
 */
interface ChatSettingsComponentCallback {
    fun a()

    fun a(members: DialogMembersList)

    fun a(query: String)

    fun b()

    fun c()
}
