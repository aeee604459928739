package com.vk.profile.utils

import com.dalsaza.lite.api.ExtendedUserProfile

/** The ProfileExt.kt predicates for callers that name them through an object. */
object ProfileExt {
    /**
     * Passes straight through to the profile's own canMessage.
     */
    fun canMessage(profile: ExtendedUserProfile) = profile.canMessage()
}
