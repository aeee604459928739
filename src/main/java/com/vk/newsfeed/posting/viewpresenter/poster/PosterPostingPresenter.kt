/*
 * Keeps the selected background id and the loaded posters, and pushes the matching image to the
 * view; load shows the selection without animation once the posters arrive.
 */
package com.vk.newsfeed.posting.viewpresenter.poster

import com.vk.newsfeed.posting.Poster
import com.vk.newsfeed.posting.PostingPresenter

/** The post's background: none (0) or a poster's id. */
class PosterPostingPresenter(private val posting: PostingPresenter, private val view: PosterPostingView) {
    var selected = 0
        private set
    private var posters = emptyList<Poster>()

    fun load(selected: Int) {
        this.selected = selected
        posting.run(posting.interactor.posters()) {
            posters = it
            view.setPosters(it)
            show()
        }
    }

    /** From one poster to another the images cross-fade. */
    fun select(id: Int) {
        // From no poster (0) the image just appears; only a change away from a poster cross-fades.
        val animate = selected != 0
        selected = id
        show(animate)
    }

    fun show(animate: Boolean = false) = view.setImage(posters.firstOrNull { it.id == selected }?.image, animate)
}
