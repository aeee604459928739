/*
 * Parses an article author's JSON into read-only fields at construction, wrapping the verify
 * object, when present, in an Owner.
 */
package com.vk.dto.articles

import org.json.JSONObject

/** A user (id > 0) or community (id < 0) writing articles, as the viewer sees them; is_closed: 1 closed, 2 private. */
class ArticleAuthor(o: JSONObject) {
    val id = o.optInt("id")
    val name: String? = o.optString("name")
    /**
     * photo is null when absent, while name and url get optString's empty string.
     */
    val photo: String? = o.optString("photo", null)
    val url: String? = o.optString("url")
    val followersCount = o.optInt("followers_count")
    val isClosed = o.optInt("is_closed") != 0
    /**
     * is_closed 2 sets both isClosed and isPrivate, and 1 sets only isClosed.
     */
    val isPrivate = o.optInt("is_closed") == 2
    val isSubscribed = o.optBoolean("is_subscribed")
    val isRequestSent = o.optBoolean("is_request_sent")
    val owner = Owner(o.optJSONObject("verify")?.let { VerifyInfo(it) })
}

class Owner(val verifyInfo: VerifyInfo?)

class VerifyInfo(o: JSONObject) {
    val isVerified = o.optInt("verified") != 0
    val isOfficial = o.optInt("official") != 0
    val isFeatured = o.optInt("featured") != 0
}
