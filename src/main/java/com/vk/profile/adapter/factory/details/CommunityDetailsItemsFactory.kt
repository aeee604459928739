package com.vk.profile.adapter.factory.details

import android.content.Context
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedUserProfile

/** The details line of a closed or private community, which tells what its content is open to. */
class CommunityDetailsItemsFactory(private val context: Context) {
    /**
     * An open community gets no line; groupType 1 gives the closed text, any other the private
     * one.
     */
    fun info(profile: ExtendedUserProfile): String? =
        if (profile.isClosed()) context.getString(if (profile.groupType == 1) R.string.profile_closed else R.string.profile_private) else null
}
