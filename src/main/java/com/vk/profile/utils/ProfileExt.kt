/*
 * Extension checks that sort an ExtendedUserProfile into user, community or the signed-in account,
 * and from those flags decide whether messaging and managing apply. canManage builds on
 * canMessage, hasStatus and isCurrentUser; isCurrentUser reads the current account from
 * VKAccountManager on every access.
 */
package com.vk.profile.utils

import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.api.ExtendedUserProfile
import com.dalsaza.lite.auth.VKAccountManager

fun ExtendedUserProfile.hasStatus() =
        status != null

fun ExtendedUserProfile.isFieldAllowed(field: String) =
        allowedFields == null || allowedFields.contains(field)

/**
 * A positive uid marks a user; a uid of zero or below counts as a community through isCommunity.
 */
val ExtendedUserProfile.isUser
    get() = profile.uid > 0

val ExtendedUserProfile.isCommunity
    get() = !isUser

val ExtendedUserProfile.isCurrentUser
    get() = profile.uid == VKAccountManager.getCurrent().getUid()

val ExtendedUserProfile.isRequestSent
    get() = relationStatus == 3

fun ExtendedUserProfile.canMessage(): Boolean {
    if (isUser) {
        when {
            blocked -> return false
            else -> return true
        }
    } else {
        return when {
            isCurrentUser -> false
            groupType != 1 -> false
            relationStatus == 1 -> false
            relationStatus == 2 -> false
            else -> true
        }
    }
}

fun ExtendedUserProfile.canManage(): Boolean {
    return when {
        isCurrentUser -> true
        isUser -> !isAdmin() && !isDeactivated() && !canMessage() && !hasStatus()
        // Casts to ExtendedCommunityProfile, so every community profile that reaches this branch
        // must be that subclass.
        isCommunity -> (this as ExtendedCommunityProfile).let {
            !(isDeactivated() || !isAdmin() || canMessage() || isClosed() || it.isEvent())
        }
        else -> false
    }
}
