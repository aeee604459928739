package com.vk.lists

import android.content.Context
import android.support.design.R
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.api.base.ApiUtils
import com.vk.api.sdk.exceptions.VKApiExecutionException

/**
 * A list loaded by pages (PaginationHelper): its content under pull to refresh (off until enabled), an empty
 * view (text id: text) or an error view, one at a time; the screen hears of the empty and error states.
 */
abstract class AbstractPaginatedView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    enum class LayoutType { LINEAR }

    open class UiCallbacks {
        open fun onEmpty() {}

        open fun onError(e: Throwable?) {}
    }

    protected val swipe = SwipeRefreshLayout(context).apply {
        // Stays off until setSwipeRefreshEnabled(true).
        isEnabled = false
        // helper is null until PaginationHelperExt.build, so a pull before that loads nothing.
        setOnRefreshListener { helper?.reload() }
    }
    val emptyView = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        // Callers find the text through R.id.text.
        addView(TextView(context).apply { id = R.id.text })
    }
    val errorView: AbstractErrorView = DefaultErrorView(context)
    internal var helper: PaginationHelper? = null
    private var callbacks = UiCallbacks()

    init {
        // Adding order is drawing order, but show keeps only one of these visible.
        for (view in listOf(swipe, emptyView, errorView)) addView(view)
        // The list is visible from the start, before any page arrives.
        showList()
    }

    fun setUiStateCallbacks(callbacks: UiCallbacks) {
        this.callbacks = callbacks
    }

    fun setSwipeRefreshEnabled(enabled: Boolean) {
        swipe.isEnabled = enabled
    }

    private fun show(shown: View) {
        for (view in listOf(swipe, emptyView, errorView)) view.visibility = if (view == shown) View.VISIBLE else View.GONE
        // Any state change ends the refresh spinner.
        swipe.isRefreshing = false
    }

    fun showList() = show(swipe)

    fun showEmpty() {
        show(emptyView)
        callbacks.onEmpty()
    }

    fun showError(e: Throwable?) {
        // The error is set before showing, so the old message is never seen.
        errorView.setError(e)
        show(errorView)
        callbacks.onError(e)
    }
}

abstract class AbstractErrorView(context: Context) : TextView(context) {
    abstract fun setError(e: Throwable?)
}

/** Says what went wrong: the API's words, or a word on the connection. */
class DefaultErrorView(context: Context) : AbstractErrorView(context) {
    override fun setError(e: Throwable?) {
        // A null error, or one with no message, leaves the text empty.
        text = if (e is VKApiExecutionException) ApiUtils.getErrorMessage(context, e) else e?.message
    }
}
