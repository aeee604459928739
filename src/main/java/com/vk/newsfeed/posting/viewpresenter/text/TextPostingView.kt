/*
 * Connects the post's text field to its presenter: after every edit it sends the whole text and
 * the selection end, and it applies text that the presenter sets or replaces. setText and replace
 * also fire the watcher, so the presenter's own changes are reported back too.
 */
package com.vk.newsfeed.posting.viewpresenter.text

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.dalsaza.lite.R
import com.vk.newsfeed.posting.PostingContracts

/** The post's text field. */
class TextPostingView : PostingContracts.PartView<TextPostingPresenter> {
    private var presenter: TextPostingPresenter? = null
    private var edit: EditText? = null

    fun setPresenter(presenter: TextPostingPresenter) {
        this.presenter = presenter
    }

    override fun onViewCreated(view: View) {
        val edit = view.findViewById<EditText>(R.id.posting_text)
        this.edit = edit
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // selectionEnd can be -1 when there is no selection; the presenter then treats the
                // cursor as the end of the text.
                presenter?.onTextChanged(s.toString(), edit.selectionEnd)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onDestroyView() {
        edit = null
    }

    fun setText(text: String) {
        edit?.setText(text)
    }

    fun replace(start: Int, end: Int, text: String) {
        edit?.text?.replace(start, end, text)
    }
}
