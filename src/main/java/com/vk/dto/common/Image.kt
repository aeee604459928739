package com.vk.dto.common

import org.json.JSONArray

/** A picture in several sizes. */
class Image(json: JSONArray) {
    private val sizes = List(json.length()) { json.getJSONObject(it).let { s -> ImageSize(s.getString("url"), s.getInt("width")) } }.sortedBy { it.width }

    /** The narrowest size at least that wide, else the widest. */
    fun getImageByWidth(width: Int) = sizes.firstOrNull { it.width >= width } ?: sizes.lastOrNull()
}
