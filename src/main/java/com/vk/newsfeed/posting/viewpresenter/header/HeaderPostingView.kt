/*
 * Shows the post's author in the editor header and, below it, a list of authors to pick from,
 * passing taps on either to the presenter. Views exist only between onViewCreated and
 * onDestroyView, and every setter does nothing outside that window.
 */
package com.vk.newsfeed.posting.viewpresenter.header

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.UserProfile
import com.vk.extensions.addTextRow
import com.vk.extensions.setVisible
import com.vk.newsfeed.posting.PostingContracts

/** The editor's header: the author (a tap opens the list of whom the user can post as) and that list. */
class HeaderPostingView : PostingContracts.PartView<HeaderPostingPresenter> {
    private var headerPresenter: HeaderPostingPresenter? = null
    val presenter get() = headerPresenter
    var authorsLayout: ViewGroup? = null
    private var author: TextView? = null

    fun setPresenter(presenter: HeaderPostingPresenter) {
        headerPresenter = presenter
    }

    override fun onViewCreated(view: View) {
        author = view.findViewById(R.id.posting_author)
        // The !! throws at once if the layout lacks posting_author; the listener reads the
        // presenter field at tap time, so a presenter set after this still gets the taps.
        author!!.setOnClickListener { headerPresenter?.onAuthorClick() }
        authorsLayout = view.findViewById(R.id.posting_authors)
    }

    override fun onDestroyView() {
        author = null
        authorsLayout = null
    }

    fun setControlsEnabled(enabled: Boolean) {
        author?.isEnabled = enabled
    }

    fun setAuthor(name: String) {
        author?.text = name
    }

    fun setAuthors(authors: List<UserProfile>) {
        val list = authorsLayout ?: return
        // Clearing first means a repeated call replaces the rows instead of adding duplicates.
        list.removeAllViews()
        for (a in authors) list.addTextRow(a.fullName) { headerPresenter?.select(a) }
    }

    fun showAuthors() {
        val list = authorsLayout ?: return
        // Alpha is reset to 0 on each call, so the 200 ms fade-in restarts even when the list is
        // already visible.
        list.alpha = 0f
        list.animate().alpha(1f).setDuration(200).setListener(ShowAuthorsLayoutAnimatorListener(this).invoke())
    }

    fun hideAuthors() {
        authorsLayout?.setVisible(false)
    }
}
