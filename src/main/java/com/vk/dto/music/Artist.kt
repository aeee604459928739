package com.vk.dto.music

import com.vk.dto.common.Image
import org.json.JSONObject

/** A music artist: name, genres, photo and whether the photo is shown blurred. */
class Artist(json: JSONObject) {
    /**
     * Null when absent, where plain optString would give "".
     */
    private val name: String? = json.optString("name", null)
    /**
     * Null, not empty, without a "genres" array.
     */
    private val genres = json.optJSONArray("genres")?.let { a -> List(a.length()) { a.getString(it) } }
    private val blur = json.optBoolean("blur")
    /**
     * The "photo" array's sizes become an Image; this is null without it.
     */
    private val image = json.optJSONArray("photo")?.let(::Image)

    fun getName() = name
    fun getGenres() = genres
    fun shouldBlur() = blur
    fun getImage() = image
}
