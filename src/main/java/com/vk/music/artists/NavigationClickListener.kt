package com.vk.music.artists

import android.view.View
import com.vk.core.fragments.FragmentImpl

/** The header's back arrow: goes back from the artist's screen. */
class NavigationClickListener(header: MusicArtistHeaderContainer, private val fragment: FragmentImpl) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Does nothing once the fragment is detached and has no activity.
        fragment.activity?.onBackPressed()
    }
}
