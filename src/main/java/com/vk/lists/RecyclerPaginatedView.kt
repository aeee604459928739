/*
 * Puts a vertical RecyclerView inside the base class's pull-to-refresh container and asks the
 * attached helper for the next page as scrolling nears the end. The helper, set by
 * PaginationHelperExt.build, decides whether a page is really fetched.
 */
package com.vk.lists

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/** A paginated list: a vertical RecyclerView filling the view; near its end it asks its helper for the next page. */
open class RecyclerPaginatedView(context: Context, attrs: AttributeSet?) : AbstractPaginatedView(context, attrs) {
    val recyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                val layout = view.layoutManager as LinearLayoutManager
                // With 30 items, showing position 25 or later asks for more; loadNext ignores
                // calls while a page loads or after a short page, so repeated scroll events don't
                // stack requests.
                if (layout.findLastVisibleItemPosition() >= layout.itemCount - 5) helper?.loadNext()
            }
        })
    }

    init {
        // The list has to be the swipe layout's child so that pull to refresh wraps it and
        // showList reveals it.
        swipe.addView(recyclerView)
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerView.adapter = adapter
    }

    fun configureLayout(type: LayoutType) = LayoutBuilder(type)

    inner class LayoutBuilder(private val type: LayoutType) {
        fun build() {
            // LINEAR is the only type, so build just swaps in a fresh vertical linear manager.
            if (type == LayoutType.LINEAR) recyclerView.layoutManager = LinearLayoutManager(context)
        }
    }
}
