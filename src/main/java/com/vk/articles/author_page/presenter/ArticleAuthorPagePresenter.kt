package com.vk.articles.author_page.presenter

import com.vk.api.base.ApiRequest
import com.vk.articles.author_page.ArticleAuthorPageContract
import com.vk.articles.author_page.ArticleAuthorPageSortType
import com.vk.articles.author_page.items.ArticleAuthorPageItem
import com.vk.articles.author_page.items.ArticleAuthorPageSortItem
import com.vk.bridges.AuthBridge
import com.vk.dto.articles.Article
import com.vk.dto.articles.ArticleAuthor
import com.vk.lists.PaginationHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Loads the author, then their articles by pages in the chosen order. Subscribing joins or leaves a community,
 * follows or unfollows a user; then the author and the list (its access may change) load again.
 */
class ArticleAuthorPagePresenter(private val view: ArticleAuthorPageContract.View) : ArticleAuthorPageContract.Presenter, PaginationHelper.Provider {
    private var author: ArticleAuthor? = null
    private var sortType = ArticleAuthorPageSortType.VIEWS
    private lateinit var authorRequest: ApiRequest<JSONObject>
    private var helper: PaginationHelper? = null
    private val articles = ArrayList<Article>()
    private val disposables = CompositeDisposable()

    override fun getAuthor() = author

    override fun getSortType() = sortType

    override fun setSortType(type: ArticleAuthorPageSortType) {
        sortType = type
        helper?.reload()
    }

    override fun loadByOwnerId(ownerId: Int) = load(ApiRequest<JSONObject>("articles.getAuthor").param("owner_id", ownerId))

    override fun loadByDomain(domain: String?) = load(ApiRequest<JSONObject>("articles.getAuthor").param("domain", domain))

    private fun load(request: ApiRequest<JSONObject>) {
        authorRequest = request
        showAuthor(request.toObservable())
    }

    private fun showAuthor(load: Observable<JSONObject>) {
        disposables.add(load.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            val author = ArticleAuthor(it)
            this.author = author
            view.bindAuthor(author, !AuthBridge.get().isCurrentUser(author.id))
            if (helper == null) helper = view.createPaginationHelper(PaginationHelper.Builder(this)) else helper!!.reload()
        }, { if (author == null) view.showErrorState(it) else view.showError(it) }))
    }

    override fun toggleSubscription() {
        val author = author ?: return
        val leave = author.isSubscribed || author.isRequestSent
        val method = if (author.id < 0) (if (leave) "groups.leave" else "groups.join") else if (leave) "friends.delete" else "friends.add"
        showAuthor(ApiRequest<Any>(method).param(if (author.id < 0) "group_id" else "user_id", Math.abs(author.id)).toObservable()
                .flatMap { authorRequest.toObservable() })
    }

    override fun loadPage(offset: Int, count: Int): Observable<Int> = ApiRequest<JSONObject>("articles.get").param("owner_id", author!!.id)
            .param("sort", sortType.name.lowercase()).param("offset", offset).param("count", count).toObservable()
            .observeOn(AndroidSchedulers.mainThread()).map { page ->
                if (offset == 0) articles.clear()
                val items = page.getJSONArray("items")
                for (i in 0 until items.length()) articles += Article(items.getJSONObject(i))
                view.setItems(if (articles.isEmpty()) emptyList() else listOf(ArticleAuthorPageSortItem()) + articles.map { ArticleAuthorPageItem(it) })
                items.length()
            }

    override fun onBackPressed() = false

    override fun onDestroy() {
        disposables.dispose()
        helper?.release()
    }
}
