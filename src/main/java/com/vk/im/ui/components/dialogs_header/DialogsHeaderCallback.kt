package com.vk.im.ui.components.dialogs_header

import com.vk.im.engine.models.dialogs.DialogsFilter

/** The dialogs header's buttons: new chat, the filter chosen, search. */
interface DialogsHeaderCallback {
    fun onNewChatClick()

    /**
     * Called with the new filter after the header already shows it.
     */
    fun onFilterSelected(filter: DialogsFilter)

    fun onSearchClick()
}
