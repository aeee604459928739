/*
 * List presenter that owns a RecyclerView adapter over a list of block titles. bind swaps the list
 * and refreshes, showError shows a toast, and release detaches the adapter. Each row is a plain
 * TextView.
 */
package com.vk.catalog.core.presenter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.base.ThrowableExt
import com.vk.catalog.core.CatalogContract
import com.vk.catalog.core.CatalogSection
import com.vk.core.util.Screen
import com.vk.lists.RecyclerPaginatedView

/** Shows a section's blocks as rows of the list; a toolbar tap scrolls back to the top. */
class CatalogListPresenter(private val view: RecyclerPaginatedView) : CatalogContract.ListPresenter {
    /**
     * Starts empty, so the list shows no rows until bind is called.
     */
    private var blocks = emptyList<String>()

    init {
        view.recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = blocks.size

            // Rows are bare TextViews with 16 dp padding on every side, and onBindViewHolder casts
            // back to TextView.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    TextView(parent.context).apply { Screen.dp(16f).let { setPadding(it, it, it, it) } }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = blocks[position]
            }
        }
    }

    override fun bind(section: CatalogSection) {
        blocks = section.blocks
        // The list is replaced wholesale, so it needs a full refresh rather than item-level
        // notifications.
        view.recyclerView.adapter.notifyDataSetChanged()
    }

    override fun showError(e: Throwable) {
        ThrowableExt.showToast(e)
    }

    override fun release() {
        // Detaching the adapter drops the rows and the adapter's hold on the blocks.
        view.recyclerView.adapter = null
    }

    override fun onToolbarClick() {
        view.recyclerView.scrollToPosition(0)
    }
}
