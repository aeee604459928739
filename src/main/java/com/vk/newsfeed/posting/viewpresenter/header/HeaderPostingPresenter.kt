package com.vk.newsfeed.posting.viewpresenter.header

import com.dalsaza.lite.UserProfile
import com.vk.newsfeed.posting.PostingInteractor
import com.vk.newsfeed.posting.PostingPresenter

/** Whom the post goes out as: the user or a community they manage; an edited post keeps its own. */
class HeaderPostingPresenter(private val posting: PostingPresenter, private val view: HeaderPostingView, private val interactor: PostingInteractor) {
    var author: UserProfile? = null
        private set
    /**
     * Turns true only through onAuthorsLayoutShown; until then a tap shows the list again rather
     * than hiding it.
     */
    private var shown = false

    /** ownerId 0: a new post, from the user. */
    fun load(ownerId: Int) {
        // Only a new post lets the author be changed.
        view.setControlsEnabled(ownerId == 0)
        posting.run(interactor.authors()) { authors ->
            view.setAuthors(authors)
            // If no author has ownerId, the first one is taken; an empty list throws.
            author = authors.firstOrNull { it.uid == ownerId } ?: authors.first()
            view.setAuthor(author!!.fullName)
        }
    }

    fun onAuthorClick() {
        if (shown) hide() else view.showAuthors()
    }

    fun onAuthorsLayoutShown() {
        shown = true
    }

    fun select(author: UserProfile) {
        this.author = author
        view.setAuthor(author.fullName)
        hide()
    }

    private fun hide() {
        shown = false
        view.hideAuthors()
    }
}
