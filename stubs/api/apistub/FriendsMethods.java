/*
 * friends.get ignores count, offset and order. Every friend of user_id (only those in list_id when
 * it is not 0) comes back in table order as one page, whereas the real friends.get pages its
 * result by count and offset.
 */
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
            int uid = c.intParam("user_id", c.uid), list = c.intParam("list_id", 0);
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
        // Accepts that user's request (2), else asks him (1).
        s.methods.put("friends.add", c -> {
            int id = c.intParam("user_id", 0);
            if (s.find("users", "id", id) == null) throw new ApiStandIn.Fail(113, "Invalid user id");
            JSONObject in = request(s, id, c.uid);
            if (in == null) {
                if (request(s, c.uid, id) == null) s.table("friend_requests").put(new JSONObject().put("from_id", c.uid).put("to_id", id));
                // A request that is already pending also answers 1 here, whereas the real
                // friends.add answers 4 for a repeated request.
                return 1;
            }
            s.remove("friend_requests", in);
            s.table("friends").put(new JSONObject().put("user_id", c.uid).put("friend_id", id))
                    .put(new JSONObject().put("user_id", id).put("friend_id", c.uid));
            return 2;
        });
        // Ends the friendship or the requests either way between the two.
        s.methods.put("friends.delete", c -> {
            int id = c.intParam("user_id", 0);
            for (String[] t : new String[][] {{"friends", "user_id", "friend_id"}, {"friend_requests", "from_id", "to_id"}}) {
                for (JSONObject r : s.rows(t[0])) {
                    if (r.getInt(t[1]) == c.uid && r.getInt(t[2]) == id || r.getInt(t[1]) == id && r.getInt(t[2]) == c.uid) s.remove(t[0], r);
                }
            }
            return 1;
        });
    }

    /** {count, items}: the app asks for whole lists. */
    private static JSONObject all(List<JSONObject> rows) throws Exception {
        return new JSONObject().put("count", rows.size()).put("items", new JSONArray(rows));
    }

    private static JSONObject request(ApiStandIn s, int from, int to) throws Exception {
        for (JSONObject r : s.rows("friend_requests")) if (r.getInt("from_id") == from && r.getInt("to_id") == to) return r;
        return null;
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
