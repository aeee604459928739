package com.dalsaza.lite.api.models;

import org.json.JSONObject;

/** A community as groups.getById describes it. */
public class Group {
    public final int membersCount;

    public Group(JSONObject o) {
        // 0 unless the request asked for members_count, as GroupsGetById does.
        membersCount = o.optInt("members_count");
    }
}
