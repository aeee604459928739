package com.vk.lists

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.FrameLayout

/** A paginated list: a vertical RecyclerView filling the view. */
open class RecyclerPaginatedView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val recyclerView = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }

    init {
        addView(recyclerView)
    }
}
