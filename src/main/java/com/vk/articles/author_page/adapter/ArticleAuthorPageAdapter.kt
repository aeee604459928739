package com.vk.articles.author_page.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.articles.author_page.ArticleAuthorPageSortType
import com.vk.articles.author_page.items.ArticleAuthorPageItem
import com.vk.articles.author_page.items.ArticleAuthorPageSortItem
import com.vk.articles.preload.WebCacheRecyclerViewHelper
import com.vk.common.data.RecyclerItem
import com.vk.core.util.Screen
import com.vk.extensions.addTextRow

/** The articles (title and views) under the sort header, whose orders call onSort; the current one stands out. */
class ArticleAuthorPageAdapter(private val onSort: (ArticleAuthorPageSortType) -> Unit, private val currentSort: () -> ArticleAuthorPageSortType)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), WebCacheRecyclerViewHelper.Provider {
    val list = ArrayList<RecyclerItem>()

    fun setItems(items: List<RecyclerItem>) {
        list.clear()
        list += items
        notifyDataSetChanged()
    }

    fun getItem(position: Int) = list[position]

    override fun getUrl(position: Int) = (list.getOrNull(position) as? ArticleAuthorPageItem)?.article?.url

    override fun getItemCount() = list.size

    override fun getItemViewType(position: Int) = if (list[position] is ArticleAuthorPageSortItem) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            if (viewType == 0) LinearLayout(parent.context) else TextView(parent.context).apply { Screen.dp(16).let { setPadding(it, it, it, it) } }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (view is TextView) (list[position] as ArticleAuthorPageItem).article.let { view.text = view.context.getString(R.string.art_item, it.title, it.views) }
        else (view as LinearLayout).apply {
            removeAllViews()
            for (type in ArticleAuthorPageSortType.values()) {
                addTextRow(context.getString(type.title)) { onSort(type) }
                getChildAt(childCount - 1).alpha = if (type == currentSort()) 1f else 0.5f
            }
        }
    }
}
