package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stand-in's friends methods. Tables: friends {user_id, friend_id, lists[] of user_id's}, one row each way;
 * friend_requests {from_id, to_id}. Suggestions: friends of friends not yet friends or asked.
 */
class FriendsMethods {
    static void register(ApiStandIn s) {
        s.methods.put("friends.get", c -> {
            int uid = c.i("user_id", c.uid), list = c.i("list_id", 0);
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject f : s.rows("friends")) {
                JSONArray lists = f.optJSONArray("lists") == null ? new JSONArray() : f.optJSONArray("lists");
                boolean inList = list == 0;
                for (int i = 0; i < lists.length(); i++) inList |= lists.getInt(i) == list;
                if (f.getInt("user_id") != uid || !inList) continue;
                JSONObject user = user(s, f.getInt("friend_id"));
                if (uid == c.uid) user.put("lists", lists);
                items.add(user);
            }
            return all(items);
        });
        s.methods.put("friends.getRequests", c -> {
            List<JSONObject> in = new ArrayList<>(), out = new ArrayList<>(), suggest = new ArrayList<>();
            Set<Integer> near = new HashSet<>(friends(s, c.uid));
            near.add(c.uid);
            for (JSONObject r : s.rows("friend_requests")) {
                if (r.getInt("to_id") == c.uid && near.add(r.getInt("from_id"))) in.add(user(s, r.getInt("from_id")));
                if (r.getInt("from_id") == c.uid && near.add(r.getInt("to_id"))) out.add(user(s, r.getInt("to_id")));
            }
            for (int f : friends(s, c.uid)) for (int g : friends(s, f)) if (near.add(g)) suggest.add(user(s, g));
            return new JSONObject().put("in", all(in)).put("out", all(out)).put("suggest", all(suggest));
        });
    }

    /** {count, items}: the app asks for whole lists. */
    private static JSONObject all(List<JSONObject> rows) throws Exception {
        return new JSONObject().put("count", rows.size()).put("items", new JSONArray(rows));
    }

    private static List<Integer> friends(ApiStandIn s, int uid) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject f : s.rows("friends")) if (f.getInt("user_id") == uid) ids.add(f.getInt("friend_id"));
        return ids;
    }

    private static JSONObject user(ApiStandIn s, int id) throws Exception {
        return new JSONObject(s.find("users", "id", id).toString());
    }
}
