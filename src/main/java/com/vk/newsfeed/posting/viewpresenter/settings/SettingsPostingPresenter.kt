/*
 * Connects the settings view to the main posting presenter. Toggles and postpone actions go to the
 * posting presenter, and values coming back from it through the setters are written to the view.
 * Likes, comments and reposts can each be locked off, after which enable requests no longer change
 * that switch. After each enable or silent-mode change, refreshState recomputes whether any
 * setting is on and reports it to both the view and the posting presenter.
 */
package com.vk.newsfeed.posting.viewpresenter.settings

import com.vk.newsfeed.posting.PostingContracts.PostingPresenterContract
import com.vk.newsfeed.posting.PostingContracts.SettingsPresenterContract
import com.vk.newsfeed.posting.PostingContracts.SettingsViewContract
import java.util.Date

class SettingsPostingPresenter(private val postingPresenter: PostingPresenterContract, private val view: SettingsViewContract)
    : SettingsPresenterContract {

    /**
     * Null until setPostponeDelegate is called, and notifyPostponeDelegate does nothing before
     * then.
     */
    private var postponeDelegate: PostingPostponeDelegate? = null
    /**
     * The lock flags are only ever set to true here, so a locked switch stays off for the life of
     * this presenter.
     */
    private var likesLocked = false
    private var commentsLocked = false
    private var repostsLocked = false

    override fun setPostponeDelegate(postponeDelegate: PostingPostponeDelegate) {
        this.postponeDelegate = postponeDelegate
        // A picked date goes to the posting presenter, not the view; in this class the view only
        // receives a date through setPostponeDate.
        postponeDelegate.setOnDateSelectedListener { postingPresenter.setPostponeDate(it) }
    }

    override fun setPostponeDate(date: Date) {
        view.setPostponeDate(date)
    }

    override fun lockLikes() {
        view.setLikesEnabled(false)
        likesLocked = true
    }

    override fun lockComments() {
        view.setCommentsEnabled(false)
        commentsLocked = true
    }

    override fun lockReposts() {
        view.setRepostsEnabled(false)
        repostsLocked = true
    }

    override fun setSilentMode(isChecked: Boolean) {
        view.setSilentModeChecked(isChecked)
        refreshState()
    }

    override fun toggleSilentMode() {
        // The current value is read from the posting presenter, and the view changes only when
        // setSilentMode is called.
        postingPresenter.setSilentMode(!postingPresenter.isSilentMode())
    }

    override fun setLikesEnabled(enabled: Boolean) {
        // When locked, the view is left off, but refreshState still runs so the combined flag
        // matches the view's current switches.
        if(!likesLocked) {
            view.setLikesEnabled(enabled)
        }
        refreshState()
    }

    override fun onPostponeClick() {
        // With a date already set, a menu is shown; with none, the date picker opens directly.
        if (postingPresenter.getPostponeDate() != null) {
            view.showPostponeMenu()
        } else {
            notifyPostponeDelegate()
        }
    }

    override fun setCommentsEnabled(enabled: Boolean) {
        if(!commentsLocked) {
            view.setCommentsEnabled(enabled)
        }
        refreshState()
    }

    override fun toggleAnonymous() {
        postingPresenter.setAnonymous(!postingPresenter.isAnonymous())
    }

    override fun setRepostsEnabled(enabled: Boolean) {
        if(!repostsLocked) {
            view.setRepostsEnabled(enabled)
        }
        refreshState()
    }

    override fun clearPostponeDate() {
        postingPresenter.setPostponeDate(null as Date?)
    }

    override fun notifyPostponeDelegate() {
        // Passes the current postpone date, which is null when none is set.
        postponeDelegate?.showDatePicker(postingPresenter.getPostponeDate())
    }

    override fun refreshState() {
        view.setHasEnabledSettings(hasAnyEnabled())
        postingPresenter.setHasEnabledSettings(hasAnyEnabled())
    }

    /**
     * True when any of the four view switches is on; for example, all three locked and silent mode
     * off gives false.
     */
    private fun hasAnyEnabled() = view.isLikesEnabled() || view.isCommentsEnabled() || view.isRepostsEnabled() || view.isSilentModeChecked()

    override fun onStart() {

    }

    override fun onStop() {

    }

    override fun onSettingsShown() {
        postingPresenter.onSettingsShown()
    }

    override fun showCalendar() {
        view.showCalendar()
    }

    override fun showCommentsHint() {
        view.showCommentsHint()
    }

    override fun showRepostsHint() {
        view.showRepostsHint()
    }

    override fun showLikesHint() {
        view.showLikesHint()
    }

    override fun showMoreOptions() {
        view.showMoreOptions()
    }

}
