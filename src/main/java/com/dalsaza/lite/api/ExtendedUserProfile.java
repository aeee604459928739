package com.dalsaza.lite.api;

import com.dalsaza.lite.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A profile with all its fields (json) as the API gives it. */
public class ExtendedUserProfile {
    public final JSONObject json;
    public final UserProfile profile;
    public final String status;
    /** The fields the viewer may see, or null for all. */
    public final List<Object> allowedFields;
    /** A community's member status: 1, 2 member, 3 request sent, 5 invited. */
    public final int relationStatus;
    public final boolean blocked;
    /** 0 open, 1 closed, 2 private. */
    public final int groupType;

    public ExtendedUserProfile(JSONObject o) {
        json = o;
        profile = new UserProfile(o);
        // null when the field is absent.
        status = o.optString("status", null);
        allowedFields = list(o.optJSONArray("allowed_fields"));
        relationStatus = o.optInt("relation");
        blocked = o.optInt("blacklisted") != 0;
        // is_closed is kept as a number (0, 1 or 2), and 0 when absent.
        groupType = o.optInt("is_closed");
    }

    static List<Object> list(JSONArray a) {
        // A missing array gives null rather than an empty list, which allowedFields reads as all
        // fields.
        List<Object> out = a == null ? null : new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.opt(i));
        return out;
    }

    public boolean isAdmin() {
        return json.optInt("is_admin") != 0;
    }

    public boolean isDeactivated() {
        // Present at all means deactivated, whatever its value.
        return json.has("deactivated");
    }

    public boolean isClosed() {
        return groupType != 0;
    }
}
