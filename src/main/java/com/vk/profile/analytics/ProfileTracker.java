package com.vk.profile.analytics;

import com.vk.api.base.ApiRequest;

public class ProfileTracker {
    /** Reports a visit to a profile (a community when negative) and where it came from. */
    public static void trackVisit(int ownerId, String source) {
        // No callback is set, so the answer is not read here.
        new ApiRequest<Object>("stats.trackVisitor").param("owner_id", ownerId).param("source", source).exec();
    }
}
