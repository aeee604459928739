package com.vk.articles.author_page

import com.dalsaza.lite.R
import com.vk.articles.preload.WebCachePreloader

/** The orders of an author's articles (the API's sort is the name in lower case), with their titles. */
enum class ArticleAuthorPageSortType(val title: Int) {
    VIEWS(R.string.art_by_views),
    DATE(R.string.art_by_date)
}

object ArticleAuthorPageSortHelper {
    fun applySortType(preloader: WebCachePreloader, type: ArticleAuthorPageSortType) = preloader.setOrder(type.name)
}
