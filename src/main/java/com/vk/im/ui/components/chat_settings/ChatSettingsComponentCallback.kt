package com.vk.im.ui.components.chat_settings

import com.vk.im.engine.models.dialogs.DialogMembersList

/**
 * What the chat settings ask of their screen: a photo from the gallery or from the camera, the picker of members to
 * invite, the action mode for the typed title (its action saves it) and its end.
 */
interface ChatSettingsComponentCallback {
    fun pickPhotoFromGallery()

    fun pickMembersToInvite(members: DialogMembersList)

    /**
     * Called on every edit that differs from the chat's title, with the whole typed text.
     */
    fun startActionMode(query: String)

    fun pickPhotoFromCamera()

    fun finishActionMode()
}
