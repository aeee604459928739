package com.vk.music.artists

import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import com.vk.core.fragments.FragmentImpl
import com.vkontakte.android.R

/** The header's "Play all": plays the artist's section, as the header's play button does. */
class MenuItemClickListener(toolbar: Toolbar, private val header: MusicArtistHeaderContainer,
                            fragment: FragmentImpl) : MenuItem.OnMenuItemClickListener {
    /**
     * Clicks the header's play button, so both run the same handler. Returns true only when that
     * button has a click listener.
     */
    override fun onMenuItemClick(item: MenuItem) = header.findViewById<View>(R.id.playImage).performClick()
}
