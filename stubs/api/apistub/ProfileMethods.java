package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's community profile methods. Table groups (shared with the board and broadcast methods): {id, name, the profile's fields as the signed-in
 * user sees them (relation, admin_level, ban_info…), board: 1 when its board shows}.
 */
class ProfileMethods {
    static void register(ApiStandIn s) {
        s.methods.put("groups.getById", c -> {
            JSONArray out = new JSONArray();
            for (String id : c.params.getOrDefault("group_ids", c.str("group_id")).split(",")) {
                JSONObject row = BoardMethods.group(s, Integer.parseInt(id)), group = new JSONObject(row.toString());
                if (row.optInt("board") != 0) {
                    int topics = 0;
                    for (JSONObject t : s.rows("topics")) if (t.optInt("group_id") == row.getInt("id")) topics++;
                    group.put("topics", topics);
                }
                JSONObject members = s.find("group_members", "group_id", row.getInt("id"));
                if (members != null) group.put("members_count", members.getJSONArray("members").length());
                out.put(group);
            }
            return out;
        });
        s.methods.put("groups.join", c -> {
            JSONObject row = BoardMethods.group(s, c.intParam("group_id", 0));
            if (row.has("deactivated") || row.has("ban_info")) throw new ApiStandIn.Fail(15, "Access denied");
            row.remove("invited_by");
            return row.put("relation", row.optInt("is_closed") == 0 ? 1 : 3).length();
        });
    }
}
