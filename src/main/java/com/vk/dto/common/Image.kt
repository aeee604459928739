package com.vk.dto.common

import org.json.JSONArray

/** A picture in several sizes. */
class Image(val sizes: List<ImageSize>) {
    /**
     * Each size needs "url" and "width"; one missing throws, and no Image is made.
     */
    constructor(json: JSONArray) : this(List(json.length()) { json.getJSONObject(it).let { s -> ImageSize(s.getString("url"), s.getInt("width")) } })

    /** The narrowest size at least that wide, else the widest. */
    fun getImageByWidth(width: Int) = findSizeForWidth(width, false)

    /** The smallest size at least that wide (else the largest); with limitDimensions the largest no wider. */
    fun findSizeForWidth(width: Int, limitDimensions: Boolean): ImageSize? {
        // Sorting first makes the array's order irrelevant. With widths 100, 400 and 800, asking
        // 300 gives 400 and asking 1000 gives 800. With limitDimensions, 300 gives 100. The result
        // is null only without sizes.
        val s = sizes.sortedBy { it.width }
        return if (limitDimensions) s.lastOrNull { it.width <= width } ?: s.firstOrNull()
        else s.firstOrNull { it.width >= width } ?: s.lastOrNull()
    }
}
