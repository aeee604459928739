/*
 * Inflates a search panel from a ViewStub and runs a DialogsSearchCmd for each submitted query.
 * Found dialogs are listed first, then messages, and each row reports its click through Callback
 * with a DialogExt built from the result's profiles. createView must run before search, show or
 * hide, because they use its lateinit views. Each new search disposes the previous one, so only
 * the latest query's results fill the list.
 */
package com.vk.im.ui.components.msg_search

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.LinearLayout
import com.vk.core.util.RxUtil
import com.vk.core.utils.VoiceUtils
import com.vk.extensions.addTextRow
import com.vk.extensions.setVisible
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogsSearchCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.ui.R
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.dialogs_list.SelectionMode
import com.vk.im.ui.components.msg_search.vc.HideReason
import com.vk.im.ui.formatters.DisplayNameFormatter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** Search of dialogs by title and messages by text, over the screen (from its stub); the found open through the callback. */
class MsgSearchComponent(private val engine: ImEngine, context: Context, mode: SelectionMode) {
    interface Callback {
        fun onDialogClick(dialog: DialogExt, entryPoint: String)

        fun onMessageClick(dialog: DialogExt, msgId: Int)
    }

    private var callback: Callback? = null
    private lateinit var view: View
    private lateinit var query: EditText
    private var work: Disposable? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun createView(context: Context, root: ViewGroup, stub: ViewStub, state: Bundle?) {
        view = stub.inflate()
        query = view.findViewById(R.id.vkim_search_query)
        // Any editor action searches, and returning true marks it handled.
        query.setOnEditorActionListener { v, _, _ ->
            search(v.text.toString())
            true
        }
        view.findViewById<View>(R.id.vkim_search_voice).setOnClickListener { VoiceUtils.start(context) }
    }

    /** Finds the text. */
    fun search(text: String) {
        // Writes the text into the field, so searches started from outside show their query.
        query.setText(text)
        val results = view.findViewById<LinearLayout>(R.id.vkim_search_results)
        // Cancels a running search, so an older query's results cannot replace newer ones.
        work?.dispose()
        work = RxUtil.toSingle { engine.submitWithCancelReturn(this, DialogsSearchCmd(text)) }.subscribeOn(ImExecutors.scheduler)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ found ->
                results.removeAllViews()
                for (d in found.dialogs) {
                    results.addTextRow(DisplayNameFormatter().format(d, found.profiles).toString()) { callback?.onDialogClick(DialogExt(d, found.profiles), "search") }
                }
                // A message's dialog is built from its peerId alone, with the search's profiles.
                for (m in found.msgs) results.addTextRow(m.body) { callback?.onMessageClick(DialogExt(Dialog(null, null, m.peerId), found.profiles), m.id) }
            }, NotifyIdUtils::showError)
    }

    /** Shows the search. */
    fun show() {
        view.setVisible(true)
        query.requestFocus()
    }

    /** Hides the search; false when it was not shown. */
    fun hide(reason: HideReason): Boolean {
        // The reason is not used. Only the panel's visibility decides the result.
        if (view.visibility != View.VISIBLE) return false
        view.setVisible(false)
        return true
    }

    fun destroy() {
        // Cancels a running search. The views and listeners are left as they are.
        work?.dispose()
    }
}
