/*
 * Loads one community by id, asking for its member count too, and returns the first element of the
 * response array as a Group.
 */
package com.dalsaza.lite.api.groups;

import com.dalsaza.lite.api.models.Group;
import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/** groups.getById for one community, with its member count. */
public class GroupsGetById extends ApiRequest<Group> {
    public GroupsGetById(int gid) {
        super("groups.getById");
        param("group_id", gid).param("fields", "members_count");
    }

    @Override
    protected Group parse(JSONObject root) throws Exception {
        return new Group(root.getJSONArray("response").getJSONObject(0));
    }
}
