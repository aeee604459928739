package com.vk.dto.music

import org.json.JSONObject

/** A track: where its audio is. */
class MusicTrack(json: JSONObject) {
    /**
     * This is "" when absent, never null.
     */
    val url: String = json.optString("url")
}
