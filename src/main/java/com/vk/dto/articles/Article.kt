package com.vk.dto.articles

import org.json.JSONObject

/** An article of an author: its page's url and how often it was read. */
data class Article(val id: Int, val title: String, val views: Int, val url: String?) {
    /**
     * Only url becomes null when absent; title is "" and id and views are 0.
     */
    constructor(o: JSONObject) : this(o.optInt("id"), o.optString("title"), o.optInt("views"), o.optString("url", null))
}
