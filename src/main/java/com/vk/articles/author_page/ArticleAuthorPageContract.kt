package com.vk.articles.author_page

import com.vk.common.data.RecyclerItem
import com.vk.dto.articles.Article
import com.vk.dto.articles.ArticleAuthor
import com.vk.lists.PaginationHelper
import com.vk.mvp.BaseScreenContract

interface ArticleAuthorPageContract {
    interface View {
        fun setPresenter(presenter: Presenter?)
        fun updateArticle(article: Article)
        /** updateSubscribe: the viewer may subscribe to the author (not their own page). */
        fun bindAuthor(author: ArticleAuthor, updateSubscribe: Boolean)
        fun showError(e: Throwable?)
        fun setItems(list: List<RecyclerItem>)
        fun updateSubscribeState(hasSub: Boolean, isSubbed: Boolean, isSubLoading: Boolean)
        fun hasSortHeader(): Boolean
        fun setHeaderHighlighted(highlighted: Boolean)
        fun createPaginationHelper(builder: PaginationHelper.Builder): PaginationHelper
        fun showErrorState(e: Throwable?)
        fun refreshFooterItem()
    }

    interface Presenter : BaseScreenContract.Presenter {
        fun getAuthor(): ArticleAuthor?
        fun toggleSubscription()
        fun getSortType(): ArticleAuthorPageSortType
        fun setSortType(type: ArticleAuthorPageSortType)
        fun loadByOwnerId(ownerId: Int)
        fun loadByDomain(domain: String?)
    }
}
