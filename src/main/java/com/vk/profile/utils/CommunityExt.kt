package com.vk.profile.utils

import com.dalsaza.lite.api.ExtendedCommunityProfile

object CommunityExt {
    /** The viewer is banned from the community with no end date. */
    fun isBanned(profile: ExtendedCommunityProfile) = profile.json.optJSONObject("ban_info")?.optLong("end_date") == 0L

    /**
     * Relation 5 is an invitation; the header still offers join then.
     */
    fun hasInvitation(profile: ExtendedCommunityProfile) = profile.relationStatus == 5
}
