package com.vk.articles.author_page.items

import com.vk.common.data.RecyclerItem
import com.vk.dto.articles.Article

data class ArticleAuthorPageItem(val article: Article) : RecyclerItem()

/** The header above the articles that picks their order. */
class ArticleAuthorPageSortItem : RecyclerItem()
