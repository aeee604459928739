/*
 * Builds the dialogs screen's toolbar menu and routes its clicks to a DialogsHeaderCallback. The
 * filter starts from the saved preference, and each tap on the filter item flips it between MAIN
 * and UNREAD. The flip updates the item's title first and then reports the new value, so the
 * header and the screen agree. fillToolbar must run before showFilter or setFilter can find the
 * item, and destroy removes both the listener and the items it added.
 */
package com.vk.im.ui.components.dialogs_header.impl.vk

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.ViewGroup
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.ImUiPrefs
import com.vk.im.ui.R
import com.vk.im.ui.components.dialogs_header.DialogsHeaderCallback
import com.vk.im.ui.components.dialogs_list.SelectionMode

/** The dialogs screen's toolbar: its title, search, and when opening dialogs the filter selector (all or unread) and new chat. */
class VkDialogsHeaderComponent(engine: ImEngine, context: Context, private val toolbar: Toolbar, private val mode: SelectionMode, private val title: String) {
    private var callback: DialogsHeaderCallback? = null
    /**
     * Starts from the saved filter, so the first toggle flips away from whatever was saved, not
     * from MAIN.
     */
    private var filter = ImUiPrefs.getSavedFilter()

    fun setCallback(callback: DialogsHeaderCallback?) {
        this.callback = callback
    }

    /** Fills the toolbar. */
    fun fillToolbar(context: Context, parent: ViewGroup?, state: Bundle?) {
        toolbar.title = title
        val menu = toolbar.menu
        // The filter item gets an empty title here. Its title is set later by showFilter, through
        // setFilter. It exists only in OPEN mode.
        if (mode == SelectionMode.OPEN) menu.add(0, R.id.vkim_dialogs_filter, 0, "").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.add(0, R.id.vkim_dialogs_search, 0, R.string.vkim_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        if (mode == SelectionMode.OPEN) menu.add(0, R.id.vkim_dialogs_new, 0, R.string.vkim_new_chat)
        // Any item id other than filter or search is taken as new chat, which only exists in OPEN
        // mode.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.vkim_dialogs_filter -> {
                    // Any filter other than MAIN, UNREAD included, becomes MAIN. A MAIN filter
                    // becomes UNREAD.
                    setFilter(if (filter == DialogsFilter.MAIN) DialogsFilter.UNREAD else DialogsFilter.MAIN)
                    callback?.onFilterSelected(filter)
                }
                R.id.vkim_dialogs_search -> callback?.onSearchClick()
                else -> callback?.onNewChatClick()
            }
            // Returning true marks every menu click as handled.
            true
        }
    }

    /** Shows the filter on its selector. */
    fun showFilter() {
        // In CHOOSE mode there is no filter item, so findItem returns null and nothing is shown.
        toolbar.menu.findItem(R.id.vkim_dialogs_filter)?.setTitle(if (filter == DialogsFilter.UNREAD) R.string.vkim_filter_unread else R.string.vkim_filter_all)
    }

    /** Search: the toolbar's open menus close. */
    fun dismissPopupMenus() = toolbar.dismissPopupMenus()

    fun setFilter(filter: DialogsFilter) {
        this.filter = filter
        showFilter()
    }

    fun destroy() {
        // Detaches the listener before clearing, so no click arrives for items being removed.
        toolbar.setOnMenuItemClickListener(null)
        toolbar.menu.clear()
    }
}
