/*
 * Binds the poster background and its picker row to the presenter, and shifts the poster layer as
 * the post text scrolls so the image moves with the text. The layer is released in onDestroyView,
 * after which every call finds null views and does nothing.
 */
package com.vk.newsfeed.posting.viewpresenter.poster

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.dalsaza.lite.R
import com.vk.dto.common.Image
import com.vk.newsfeed.posting.Poster
import com.vk.extensions.addTextRow
import com.vk.newsfeed.posting.PostingContracts
import com.vk.newsfeed.views.poster.PosterView

/** The poster behind the text, moving as the text scrolls, and the row of posters to pick from. */
class PosterPostingView : PostingContracts.PartView<PosterPostingPresenter> {
    private var presenter: PosterPostingPresenter? = null
    private var list: LinearLayout? = null
    private var poster: PosterView? = null

    fun setPresenter(presenter: PosterPostingPresenter) {
        this.presenter = presenter
    }

    override fun onViewCreated(view: View) {
        list = view.findViewById(R.id.posting_posters)
        val poster = view.findViewById<PosterView>(R.id.posting_poster)
        this.poster = poster
        val text = view.findViewById<EditText>(R.id.posting_text)
        text.viewTreeObserver.addOnScrollChangedListener {
            // range is how far the text can scroll: its laid-out height minus the visible height;
            // with no layout yet, or short text, it is not positive and the offset stays 0.
            val range = (text.layout?.height ?: 0) - text.height
            // The offset is minus the scrolled fraction: a 1500 layout in a 500 field scrolled by
            // 250 gives range 1000 and offset -0.25, reaching -1 at the bottom.
            poster.layer.setOffset(0f, if (range > 0) -text.scrollY.toFloat() / range else 0f)
            poster.invalidate()
        }
    }

    override fun onDestroyView() {
        poster?.layer?.release()
        poster = null
        list = null
    }

    fun setPosters(posters: List<Poster>) {
        val list = list ?: return
        list.removeAllViews()
        // A leading null entry is the no-poster row and selects id 0; every other entry selects
        // its poster's id.
        for (p in listOf(null) + posters) list.addTextRow(p?.name ?: list.context.getString(R.string.posting_no_poster)) { presenter?.select(p?.id ?: 0) }
    }

    /** A blurred preview until the image loads, or with animate a cross-fade. */
    fun setImage(image: Image?, animate: Boolean) {
        if (animate) poster?.layer?.prepareTransition()
        poster?.layer?.setImage(image, true, false, animate)
    }
}
