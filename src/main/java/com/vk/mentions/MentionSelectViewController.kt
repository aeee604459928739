/*
 * Shows a white vertical list of users matching a mention query, pinned to the bottom of its
 * parent, and reports the tapped user through the callback. createView must run before any other
 * method, because it creates the list that the offset setters and show use. Each setQuery cancels
 * the search before it, then runs users.search off the main thread and rebuilds the rows on it.
 */
package com.vk.mentions

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dalsaza.lite.UserProfile
import com.dalsaza.lite.data.Friends
import com.vk.api.base.ApiRequest
import com.vk.core.util.RxUtil
import com.vk.extensions.addTextRow
import com.vk.extensions.setVisible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

interface MentionSelectInterfaces {
    fun onMentionSelected(profile: UserProfile)
}

interface MentionSelectViewContract {
    fun createView(parent: ViewGroup): View
    fun setBottomOffset(offset: Int)
    fun setTopOffset(offset: Int)
    fun setQuery(query: String?)
}

/** The users whose name starts with the query (users.search), at the bottom of the screen; hidden when none. */
class MentionSelectViewController(private val callback: MentionSelectInterfaces) : MentionSelectViewContract {
    private lateinit var list: LinearLayout
    /**
     * The search in flight; it is disposed so that a slower, older answer can't replace the rows
     * of a newer query.
     */
    private var search: Disposable? = null

    override fun createView(parent: ViewGroup): View {
        list = LinearLayout(parent.context)
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundColor(Color.WHITE)
        // Bottom gravity pins the list to the bottom of a FrameLayout parent; these params are
        // also margin params, which the offset setters cast to.
        list.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        list.setVisible(false)
        return list
    }

    override fun setBottomOffset(offset: Int) {
        (list.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = offset
    }

    override fun setTopOffset(offset: Int) {
        (list.layoutParams as ViewGroup.MarginLayoutParams).topMargin = offset
    }

    override fun setQuery(query: String?) {
        search?.dispose()
        // A null query hides the list without making a request.
        if (query == null) return show(emptyList())
        search = ApiRequest<JSONObject>("users.search").param("q", query).toObservable()
            .map { r -> Friends.profiles(r.getJSONArray("items")) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ show(it) }, RxUtil.errorConsumer())
    }

    private fun show(users: List<UserProfile>) {
        // Old rows go first, so each answer replaces the list rather than adding to it.
        list.removeAllViews()
        for (user in users) list.addTextRow(user.fullName) { callback.onMentionSelected(user) }
        // With no matches the list is hidden, so no empty white strip stays on screen.
        list.setVisible(users.isNotEmpty())
    }
}
