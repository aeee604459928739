/*
 * Requests one page of a community's members and turns its items into UserProfiles through
 * Friends.profiles, collected in a VKList.
 */
package com.dalsaza.lite.api.groups;

import com.dalsaza.lite.UserProfile;
import com.dalsaza.lite.data.Friends;
import com.dalsaza.lite.data.VKList;
import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/** groups.getMembers: a page of a community's members as profiles (fields null: the default ones). */
public class GroupsGetMembers extends ApiRequest<VKList<UserProfile>> {
    public GroupsGetMembers(int gid, int offset, int count, String fields) {
        super("groups.getMembers");
        param("group_id", gid).param("offset", offset).param("count", count).param("fields", fields);
    }

    @Override
    protected VKList<UserProfile> parse(JSONObject root) throws Exception {
        VKList<UserProfile> out = new VKList<>();
        // Only "items" is read here; no total from the response is used.
        out.addAll(Friends.profiles(root.getJSONObject("response").getJSONArray("items")));
        return out;
    }
}
