/*
 * Builds a community's profile on the general one, then overwrites the inherited profile's id and
 * name with the community's own, and reads community-only fields such as posting rights and admin
 * level.
 */
package com.dalsaza.lite.api;

import com.dalsaza.lite.UserProfile;

import org.json.JSONObject;

import java.util.Collection;

/** A community's profile (groups.getById); its profile holds the negative id and the name. */
public class ExtendedCommunityProfile extends ExtendedUserProfile {
    public final String musicArtist;
    public final boolean canPost;
    public final boolean canSuggestPost;
    public final int adminLevel;
    public final int postponedCount;
    public final int displayMode;
    public final Collection<Object> displayItems;

    public ExtendedCommunityProfile(JSONObject o) {
        super(o);
        // The parent constructor already read "id" as a positive uid; here id 42 becomes uid -42.
        profile.uid = -o.optInt("id");
        profile.fullName = o.optString("name");
        musicArtist = o.optString("music_artist", null);
        canPost = o.optInt("can_post") != 0;
        canSuggestPost = o.optInt("can_suggest") != 0;
        adminLevel = o.optInt("admin_level");
        postponedCount = o.optInt("postponed_count");
        displayMode = o.optInt("display_mode");
        // With no "display_items" array, list returns null, so displayItems may be null.
        displayItems = list(o.optJSONArray("display_items"));
    }

    public UserProfile getUserProfile() {
        return profile;
    }

    public boolean isEvent() {
        return "event".equals(json.optString("type"));
    }
}
