package com.vk.profile.adapter.factory.details

import android.content.Context
import com.dalsaza.lite.api.ExtendedUserProfile

/** A community's details, a line each. */
class CommunityDetailsItemsFactory(context: Context) {
    fun lines(profile: ExtendedUserProfile) = listOf("description", "place", "site", "phone").map { profile.json.optString(it) }.filter { it.isNotEmpty() }
}
