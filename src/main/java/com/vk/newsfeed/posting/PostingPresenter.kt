/*
 * Coordinates the post editor: each part's presenter is handed in through a setter, then
 * parseArguments fills them from the edited post's JSON and records a string snapshot of the
 * editable state. onBackPressed and publish compare that snapshot with a fresh one to detect
 * changes; publish validates input and builds the wall.post or wall.edit parameters from the parts
 * and the settings view read via the interactor. run subscribes requests on an IO thread and
 * delivers results on the main thread. Any part left unset is skipped by the null-safe calls.
 */
package com.vk.newsfeed.posting

import android.content.Intent
import android.os.Bundle
import com.dalsaza.lite.R
import com.dalsaza.lite.UserProfile
import com.dalsaza.lite.attachments.DocumentAttachment
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.mentions.MentionSelectInterfaces
import com.vk.mentions.MentionSelectViewContract
import com.vk.mvp.BaseScreenContract
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.bottom.BottomPanelPostingControllerImpl
import com.vk.newsfeed.posting.viewpresenter.header.HeaderPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.poster.PosterPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.settings.SettingsPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.text.TextPostingPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.text.DateFormat
import java.util.Date

/**
 * The post editor's presenter: the parts register here. It fills them from the post being edited (argument
 * "post"), keeps the post's postpone date, silent and anonymous marks, asks before leaving with changes, and
 * publishes the new post or saves the edited one.
 */
class PostingPresenter(private val view: PostingContracts.PostingView, val interactor: PostingInteractor) :
    PostingContracts.PostingPresenterContract, BaseScreenContract.Presenter, MentionSelectInterfaces {
    private var header: HeaderPostingPresenter? = null
    private var text: TextPostingPresenter? = null
    private var poster: PosterPostingPresenter? = null
    private var attachments: AttachmentsPostingPresenter? = null
    private var settings: SettingsPostingPresenter? = null
    private var bottomPanel: BottomPanelPostingControllerImpl? = null
    private var mentions: MentionSelectViewContract? = null
    private var post: JSONObject? = null
    private var postponeDate: Date? = null
    private var silent = false
    private var anonymous = false
    private var initialState = ""

    fun setHeaderPresenter(p: HeaderPostingPresenter) { header = p }
    fun setTextPresenter(p: TextPostingPresenter) { text = p }
    fun setPosterPresenter(p: PosterPostingPresenter) { poster = p }
    fun setAttachmentsPresenter(p: AttachmentsPostingPresenter) { attachments = p }
    fun setSettingsPresenter(p: SettingsPostingPresenter) { settings = p }
    fun setBottomPanel(p: BottomPanelPostingControllerImpl) { bottomPanel = p }
    fun setMentionViewController(c: MentionSelectViewContract) { mentions = c }

    /** Likes and reposts are set only when a post is published, so an edit locks them. */
    fun parseArguments(args: Bundle?) {
        // No argument means a new post: post stays null and both loaders get 0.
        val post = args?.getString("post")?.let { JSONObject(it) }
        this.post = post
        header?.load(post?.optInt("owner_id") ?: 0)
        poster?.load(post?.optInt("poster_id") ?: 0)
        if (post != null) {
            text?.setText(post.optString("text"))
            // An edited post must carry an attachments array; getJSONArray throws when it is
            // absent.
            val docs = post.getJSONArray("attachments")
            for (i in 0 until docs.length()) attachments?.add(DocumentAttachment(docs.getJSONObject(i)))
            settings?.setCommentsEnabled(post.optInt("close_comments") == 1)
            settings?.lockLikes()
            settings?.lockReposts()
        }
        // Taken after the parts are filled, so an untouched edit compares equal.
        initialState = state()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = attachments?.onActivityResult(requestCode, resultCode, data)

    /** The poster's image is picked again for the new screen width. */
    fun onConfigurationChanged() = poster?.show()

    /** Runs the request off the main thread, hands its result to next on it and shows its error. */
    fun <T> run(request: Observable<T>, progress: Boolean = false, next: (T) -> Unit) {
        // subscribeOn moves the request, including fromCallable work, onto the IO pool; observeOn
        // brings next and the error handler back to the main thread, where views may be touched.
        val onMain = request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // Errors other than API errors are wrapped with code -1 and their message, so showApiError
        // handles every failure.
        view.addDisposable((if (progress) view.bindRequest(onMain) else onMain).subscribe({ next(it) },
            { view.showApiError(it as? VKApiExecutionException ?: VKApiExecutionException(-1, it.message)) }))
    }

    /**
     * Joins the values with List.toString, so a change is seen only as far as each value's
     * toString shows it; the author is not part of the snapshot.
     */
    private fun state(): String {
        val s = interactor.settingsView
        return listOf(text?.text, attachments?.items, poster?.selected, postponeDate, silent, anonymous,
            s?.isLikesEnabled(), s?.isCommentsEnabled(), s?.isRepostsEnabled()).toString()
    }

    override fun onBackPressed(): Boolean {
        // Returning true tells the caller that back was handled by showing an exit dialog.
        if (state() == initialState) return false
        if (post == null) view.showExitNewPostDialog() else view.showExitEditPostDialog()
        return true
    }

    /** Refuses an empty post, a passed postpone date and (unless forced) an unchanged edit. */
    fun publish(force: Boolean = false) {
        val message = text?.text.orEmpty()
        val docs = attachments?.items.orEmpty()
        val date = postponeDate
        val post = post
        val s = interactor.settingsView
        // Text of only whitespace with no documents counts as empty.
        if (message.isBlank() && docs.isEmpty()) return view.showToastById(R.string.posting_empty)
        // A postpone date already past is rejected and shown in short date-time form.
        if (date != null && date.before(Date())) return view.showDateError(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date))
        // Passing force as true skips this check for an unchanged edit.
        if (post != null && !force && state() == initialState) return view.showPublishWithoutChangesDialog()
        // An edited post keeps its owner; a new one uses the chosen author, or 0 while the authors
        // have not loaded.
        val owner = post?.optInt("owner_id") ?: header?.author?.uid ?: 0
        // publish_date is in Unix seconds, 0 without a date: 1500000000999 ms gives 1500000000.
        // from_group is 1 only for a negative, community owner.
        val params = mapOf("owner_id" to "$owner", "from_group" to flag(owner < 0), "message" to message,
            "attachments" to docs.joinToString(","), "poster_bkg_id" to "${poster?.selected}", "publish_date" to "${(date?.time ?: 0) / 1000}",
            "mute_notifications" to flag(silent), "anonymous" to flag(anonymous), "hide_likes" to flag(s?.isLikesEnabled() == true),
            "close_comments" to flag(s?.isCommentsEnabled() == true), "close_reposts" to flag(s?.isRepostsEnabled() == true))
        // Id 0 makes the interactor send wall.post; progress is shown, and on success the screen
        // closes.
        run(interactor.publish(post?.optInt("id") ?: 0, params), true) {
            view.showToastById(if (post == null) R.string.posting_published else R.string.posting_saved)
            view.finish()
        }
    }

    private fun flag(on: Boolean) = if (on) "1" else "0"

    fun onMentionQuery(query: String?) = mentions?.setQuery(query)

    override fun onMentionSelected(profile: UserProfile) {
        text?.insertMention(profile)
    }

    override fun setPostponeDate(date: Date?) {
        postponeDate = date
        // A null date is only stored; the settings part is not told to clear its date.
        if (date != null) settings?.setPostponeDate(date)
    }

    override fun getPostponeDate() = postponeDate

    override fun setSilentMode(silent: Boolean) {
        this.silent = silent
        settings?.setSilentMode(silent)
    }

    override fun isSilentMode() = silent

    override fun setAnonymous(anonymous: Boolean) {
        this.anonymous = anonymous
    }

    override fun isAnonymous() = anonymous

    override fun setHasEnabledSettings(has: Boolean) {
        bottomPanel?.setHasEnabledSettings(has)
    }

    override fun onSettingsShown() {
        settings?.refreshState()
    }
}
