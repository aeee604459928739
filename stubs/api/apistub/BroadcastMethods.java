package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's methods for the live broadcast widget. Table group_members {group_id, members[] of user ids};
 * users and friends as in FriendsMethods, groups as in BoardMethods.
 */
class BroadcastMethods {
    static void register(ApiStandIn s) {
        s.methods.put("users.get", c -> {
            JSONArray out = new JSONArray();
            // Here user_ids is required; VK's users.get without it returns the caller.
            for (String id : c.str("user_ids").split(",")) if (!id.isEmpty()) out.put(s.find("users", "id", id));
            return out;
        });
        s.methods.put("friends.getOnline", c -> {
            JSONArray ids = new JSONArray(), friends = ((JSONObject) s.methods.get("friends.get").call(c)).getJSONArray("items");
            for (int i = 0; i < friends.length(); i++) if (friends.getJSONObject(i).optInt("online") != 0) ids.put(friends.getJSONObject(i).getInt("id"));
            return ids;
        });
        s.methods.put("groups.getMembers", c -> {
            List<JSONObject> users = new ArrayList<>();
            JSONArray ids = members(s, c);
            // Full rows are returned whatever fields says; VK returns only ids without fields.
            for (int i = 0; i < ids.length(); i++) users.add(s.find("users", "id", ids.getInt(i)));
            return BoardMethods.page(users, c);
        });
    }

    private static JSONArray members(ApiStandIn s, ApiStandIn.Call c) throws Exception {
        JSONObject row = s.find("group_members", "group_id", c.intParam("group_id", 0));
        if (row == null) throw new ApiStandIn.Fail(100, "One of the parameters specified was missing or invalid: group_id");
        return row.getJSONArray("members");
    }
}
