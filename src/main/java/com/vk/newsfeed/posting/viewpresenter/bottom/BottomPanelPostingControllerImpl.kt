/*
 * Wires the editor's bottom panel: the publish button calls the presenter's publish without force,
 * and the settings mark's visibility follows setHasEnabledSettings, which PostingPresenter
 * forwards.
 */
package com.vk.newsfeed.posting.viewpresenter.bottom

import android.view.View
import com.dalsaza.lite.R
import com.vk.extensions.setVisible
import com.vk.newsfeed.posting.PostingContracts
import com.vk.newsfeed.posting.PostingPresenter

/** The editor's bottom panel: publish, and a mark shown while any post setting is on. */
class BottomPanelPostingControllerImpl : PostingContracts.PartView<PostingPresenter> {
    private var presenter: PostingPresenter? = null
    private var settingsOn: View? = null

    fun setPresenter(presenter: PostingPresenter?) {
        this.presenter = presenter
    }

    override fun onViewCreated(view: View) {
        // With no presenter set, taps do nothing.
        view.findViewById<View>(R.id.posting_publish).setOnClickListener { presenter?.publish() }
        settingsOn = view.findViewById(R.id.posting_settings_on)
    }

    override fun onDestroyView() {
        settingsOn = null
    }

    /**
     * Calls before onViewCreated or after onDestroyView are ignored because the view reference is
     * null.
     */
    fun setHasEnabledSettings(has: Boolean) {
        settingsOn?.setVisible(has)
    }
}
