package com.vk.catalog.core

import org.json.JSONObject

/** A catalog section: its id and the titles of its blocks, in order. */
class CatalogSection(val id: String, val blocks: List<String>) {
    /**
     * Throws JSONException when the id, the blocks or a block's title is missing.
     */
    constructor(o: JSONObject) : this(o.getString("id"),
            o.getJSONArray("blocks").let { a -> List(a.length()) { a.getJSONObject(it).getString("title") } })
}
