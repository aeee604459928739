package com.vk.im.ui

import com.vk.core.util.AppContextHolder
import com.vk.im.engine.models.dialogs.DialogsFilter

/** The messages screens' saved settings: the dialogs list's filter. */
object ImUiPrefs {
    private val prefs get() = AppContextHolder.context.getSharedPreferences("im_ui", 0)

    /**
     * MAIN when nothing is saved; a saved name must match a DialogsFilter constant, or valueOf
     * throws.
     */
    fun getSavedFilter() = DialogsFilter.valueOf(prefs.getString("dialogs_filter", "MAIN")!!)

    fun saveFilter(filter: DialogsFilter) = prefs.edit().putString("dialogs_filter", filter.name).apply()
}
