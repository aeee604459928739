package com.vk.articles.author_page.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.extensions.gone
import com.vk.extensions.visible
import com.vk.lists.RecyclerPaginatedView

/** The author page's list: its empty state may say the author is closed to the viewer, with a button to subscribe or cancel the request. */
class ArticleAuthorPageRecyclerPaginatedView(context: Context, attrs: AttributeSet?) : RecyclerPaginatedView(context, attrs) {
    private var toggle: () -> Unit = {}
    private val button = TextView(context).apply {
        setTextColor(0xFF5181B8.toInt())
        setOnClickListener { toggle() }
        gone()
    }

    init {
        emptyView.addView(button)
    }

    fun setToggleSubscription(toggle: () -> Unit) {
        this.toggle = toggle
    }

    fun updateEmptyText(isCommunity: Boolean, requestSent: Boolean) {
        emptyView.findViewById<TextView>(android.support.design.R.id.text).setText(when {
            requestSent -> R.string.art_request_sent
            isCommunity -> R.string.art_closed_group
            else -> R.string.art_closed_user
        })
        button.setText(if (requestSent) R.string.art_cancel_request else R.string.art_subscribe)
        button.visible()
    }
}
