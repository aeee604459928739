/*
 * Binds the settings panel's checkable rows to the presenter, which reads and sets their marks
 * through the settings contract. Constructing the view registers it on the interactor's shared
 * instance. onViewCreated must run before any contract method, because it assigns the lateinit
 * views; it then hands the presenter a postpone delegate and reports the panel as shown. Taps on
 * likes, comments and reposts pass the inverted current mark and leave changing it to the
 * presenter.
 */
package com.vk.newsfeed.posting.viewpresenter.settings

import android.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import android.widget.Toast
import com.dalsaza.lite.R
import com.vk.extensions.setVisible
import com.vk.newsfeed.posting.PostingContracts
import com.vk.newsfeed.posting.PostingInteractor
import java.text.DateFormat
import java.util.Date

/**
 * The post's settings: when to publish, hide likes, close comments and reposts, and under "more options" silent
 * and anonymous. A tap asks the presenter, which sets the mark; a long tap explains the option.
 */
class SettingsPostingView(fragmentManager: FragmentManager) : PostingContracts.PartView<SettingsPostingPresenter>,
    PostingContracts.SettingsViewContract {
    private var presenter: SettingsPostingPresenter? = null
    private lateinit var root: View
    private lateinit var title: TextView
    private lateinit var postpone: TextView
    private lateinit var likes: CheckedTextView
    private lateinit var comments: CheckedTextView
    private lateinit var reposts: CheckedTextView
    private lateinit var silent: CheckedTextView

    init {
        // Registration happens at construction; contract calls that touch views work only after
        // onViewCreated has assigned them.
        PostingInteractor.instance().settingsView = this
    }

    fun setPresenter(presenter: SettingsPostingPresenter) {
        this.presenter = presenter
    }

    /**
     * Finds a view under root and passes the view itself to the click handler, so the handler can
     * read its checked state at tap time; root must already be set.
     */
    private fun <T : View> find(id: Int, click: (T) -> Unit): T = root.findViewById<T>(id).apply { setOnClickListener { click(this) } }

    override fun onViewCreated(view: View) {
        root = view
        title = view.findViewById(R.id.posting_settings)
        postpone = find(R.id.posting_postpone) { presenter?.onPostponeClick() }
        likes = find(R.id.posting_likes) { presenter?.setLikesEnabled(!it.isChecked) }
        likes.setOnLongClickListener { presenter?.showLikesHint(); true }
        comments = find(R.id.posting_comments) { presenter?.setCommentsEnabled(!it.isChecked) }
        comments.setOnLongClickListener { presenter?.showCommentsHint(); true }
        reposts = find(R.id.posting_reposts) { presenter?.setRepostsEnabled(!it.isChecked) }
        reposts.setOnLongClickListener { presenter?.showRepostsHint(); true }
        silent = find(R.id.posting_silent) { presenter?.toggleSilentMode() }
        // Anonymous is the one row this view toggles itself before telling the presenter, and it
        // has no field or getter here.
        find<CheckedTextView>(R.id.posting_anonymous) { it.toggle(); presenter?.toggleAnonymous() }
        find<View>(R.id.posting_more) { presenter?.showMoreOptions() }
        // The delegate is handed over before onSettingsShown is reported.
        presenter?.setPostponeDelegate(PostingPostponeDelegate(view.context))
        presenter?.onSettingsShown()
    }

    override fun setPostponeDate(date: Date) {
        postpone.text = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date)
    }

    override fun setLikesEnabled(enabled: Boolean) = likes.setChecked(enabled)

    override fun setCommentsEnabled(enabled: Boolean) = comments.setChecked(enabled)

    override fun setRepostsEnabled(enabled: Boolean) = reposts.setChecked(enabled)

    override fun setSilentModeChecked(checked: Boolean) = silent.setChecked(checked)

    override fun isLikesEnabled() = likes.isChecked

    override fun isCommentsEnabled() = comments.isChecked

    override fun isRepostsEnabled() = reposts.isChecked

    override fun isSilentModeChecked() = silent.isChecked

    override fun showPostponeMenu() {
        val context = root.context
        // Item 0 opens the calendar; item 1 clears the date through the presenter and puts the
        // "now" label back.
        AlertDialog.Builder(context).setItems(arrayOf(context.getString(R.string.posting_change_date), context.getString(R.string.posting_now))) { _, which ->
            if (which == 0) return@setItems showCalendar()
            presenter?.clearPostponeDate()
            postpone.setText(R.string.posting_now)
        }.show()
    }

    /**
     * The title's colour shows whether any setting is on.
     */
    override fun setHasEnabledSettings(has: Boolean) = title.setTextColor(if (has) 0xFF5181B8.toInt() else 0xFF909499.toInt())

    override fun showCalendar() {
        // The presenter opens the dialogs through its delegate; this view does not open them.
        presenter?.notifyPostponeDelegate()
    }

    override fun showCommentsHint() = hint(R.string.posting_comments_hint)

    override fun showRepostsHint() = hint(R.string.posting_reposts_hint)

    override fun showLikesHint() = hint(R.string.posting_likes_hint)

    private fun hint(text: Int) = Toast.makeText(root.context, text, Toast.LENGTH_LONG).show()

    override fun showMoreOptions() = root.findViewById<View>(R.id.posting_more_options).setVisible(true)
}
