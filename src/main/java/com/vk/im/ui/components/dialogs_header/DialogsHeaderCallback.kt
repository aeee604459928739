package com.vk.im.ui.components.dialogs_header

import com.vk.im.engine.models.dialogs.DialogsFilter

/** The dialogs header's buttons: a() new chat, a(filter) the filter chosen, b() search. */
interface DialogsHeaderCallback {
    fun a()

    fun a(filter: DialogsFilter)

    fun b()
}
