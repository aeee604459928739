package com.vk.dto.music

import org.json.JSONObject

/** A section of a music page: its type, the artist it presents, its tracks. */
class Section(json: JSONObject) {
    enum class Type { artist }

    /**
     * Matching is exact and case-sensitive, so the constant must stay lowercase; any other type
     * gives null.
     */
    val type = Type.values().firstOrNull { it.name == json.optString("type") }
    val artist = json.optJSONObject("artist")?.let(::Artist)
    /**
     * Empty, never null, without "tracks".
     */
    val tracks = json.optJSONArray("tracks")?.let { a -> List(a.length()) { MusicTrack(a.getJSONObject(it)) } } ?: emptyList()
}
