/*
 * Groups the interfaces that connect the post editor's presenters and views: PostingView is the
 * screen the main presenter drives, PostingPresenterContract is the shared post state that parts
 * read and change, SettingsPresenterContract and SettingsViewContract split the settings panel
 * into logic and widgets, and PartView lets each editor part find its views once the screen's view
 * exists and release them when it is destroyed.
 */
package com.vk.newsfeed.posting

import android.view.View
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.newsfeed.posting.viewpresenter.settings.PostingPostponeDelegate
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Date

interface PostingContracts {
    /** The editor screen, as its presenters see it. */
    interface PostingView {
        /**
         * PostingPresenter.run passes a request through this only when progress is asked for, as
         * publish does, and subscribes to what it returns.
         */
        fun <T> bindRequest(request: Observable<T>): Observable<T>
        fun showToast(i: Int)
        fun addDisposable(disposable: Disposable)
        fun showApiError(ex: VKApiExecutionException)
        fun showDateError(stringDate: String)
        fun postDelayed(run: () -> Unit, l: Long)
        fun shouldClose(): Boolean
        fun showToastText(str: String?)
        fun showToastById(i: Int)
        fun showPublishWithoutChangesDialog()
        fun showExitNewPostDialog()
        fun showExitEditPostDialog()
        fun finish()
    }

    /** The settings the main presenter keeps for the post. */
    interface PostingPresenterContract {
        /**
         * Null means no postpone date: PostingPresenter then sends publish_date 0 and skips the
         * passed-date check.
         */
        fun setPostponeDate(date: Date?)
        fun getPostponeDate(): Date?
        fun setSilentMode(silent: Boolean)
        fun isSilentMode(): Boolean
        fun setAnonymous(anonymous: Boolean)
        fun isAnonymous(): Boolean
        fun setHasEnabledSettings(has: Boolean)
        fun onSettingsShown()
    }

    interface SettingsPresenterContract {
        fun setPostponeDelegate(postponeDelegate: PostingPostponeDelegate)
        fun setPostponeDate(date: Date)
        fun lockLikes()
        fun lockComments()
        fun lockReposts()
        fun setSilentMode(isChecked: Boolean)
        fun toggleSilentMode()
        fun setLikesEnabled(enabled: Boolean)
        fun onPostponeClick()
        fun setCommentsEnabled(enabled: Boolean)
        fun toggleAnonymous()
        fun setRepostsEnabled(enabled: Boolean)
        fun clearPostponeDate()
        fun notifyPostponeDelegate()
        fun refreshState()
        fun onStart()
        fun onStop()
        fun onSettingsShown()
        fun showCalendar()
        fun showCommentsHint()
        fun showRepostsHint()
        fun showLikesHint()
        fun showMoreOptions()
    }

    /** One part of the editor: it finds its views in the screen's view and lets them go with it. */
    interface PartView<P> {
        fun onViewCreated(view: View)
        /**
         * Empty by default, so a part that keeps no view references need not override it.
         */
        fun onDestroyView() {}
    }

    interface SettingsViewContract {
        fun setPostponeDate(date: Date)
        fun setLikesEnabled(enabled: Boolean)
        fun setCommentsEnabled(enabled: Boolean)
        fun setRepostsEnabled(enabled: Boolean)
        fun setSilentModeChecked(checked: Boolean)
        fun showPostponeMenu()
        fun setHasEnabledSettings(has: Boolean)
        /**
         * PostingPresenter reads these through the interactor, both for its change snapshot and
         * for the hide_likes, close_comments and close_reposts parameters.
         */
        fun isLikesEnabled(): Boolean
        fun isCommentsEnabled(): Boolean
        fun isRepostsEnabled(): Boolean
        fun isSilentModeChecked(): Boolean
        fun showCalendar()
        fun showCommentsHint()
        fun showRepostsHint()
        fun showLikesHint()
        fun showMoreOptions()
    }
}
