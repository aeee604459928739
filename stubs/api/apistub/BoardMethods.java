package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's community and board methods. Tables: groups {id, name, admins[], can_add_topics,
 * board_order}, topics {id, group_id, title, created, created_by, updated, updated_by, is_closed, is_fixed,
 * comments}, comments {id, group_id, topic_id, from_id, date, text}, stickers.
 */
class BoardMethods {
    static void register(ApiStandIn s) {
        s.methods.put("groups.get", c -> {
            JSONArray ids = new JSONArray();
            // Only communities where the caller is an admin are listed, whatever filter is sent;
            // VK's groups.get by default lists every community the user belongs to.
            for (JSONObject g : s.rows("groups")) if (isAdmin(g, c.uid)) ids.put(g.getInt("id"));
            return new JSONObject().put("count", ids.length()).put("items", ids);
        });
        s.methods.put("board.getTopics", c -> {
            JSONObject group = group(s, c.intParam("group_id", 0));
            // The request's order parameter, which VK's board.getTopics reads to choose the sort,
            // is ignored here; topics always follow the community's board_order, which is also
            // returned as default_order.
            int order = group.optInt("board_order", 1);
            List<JSONObject> topics = new ArrayList<>();
            for (JSONObject t : s.rows("topics")) if (t.getInt("group_id") == group.getInt("id")) topics.add(t);
            String key = Math.abs(order) == 2 ? "created" : "updated";
            topics.sort((a, b) -> a.optInt("is_fixed") != b.optInt("is_fixed") ? b.optInt("is_fixed") - a.optInt("is_fixed")
                    : Integer.signum(order) * (b.optInt(key) - a.optInt(key)));
            return page(topics, c).put("default_order", order)
                    .put("can_add_topics", group.optInt("can_add_topics") != 0 || isAdmin(group, c.uid) ? 1 : 0);
        });
        s.methods.put("board.addTopic", c -> {
            JSONObject group = group(s, c.intParam("group_id", 0));
            if (group.optInt("can_add_topics") == 0 && !isAdmin(group, c.uid)) throw new ApiStandIn.Fail(15, "Access denied");
            int now = (int) (System.currentTimeMillis() / 1000), id = s.nextId("topics");
            s.table("topics").put(new JSONObject().put("id", id).put("group_id", group.getInt("id")).put("title", c.str("title"))
                    .put("created", now).put("created_by", c.uid).put("updated", now).put("updated_by", c.uid).put("comments", 1));
            s.table("comments").put(new JSONObject().put("id", s.nextId("comments")).put("group_id", group.getInt("id"))
                    .put("topic_id", id).put("from_id", c.uid).put("date", now).put("text", c.params.getOrDefault("text", c.str("title"))));
            return id;
        });
        s.methods.put("board.deleteTopic", c -> {
            s.remove("topics", topic(s, c, true));
            return 1;
        });
        s.methods.put("board.closeTopic", c -> set(topic(s, c, false), "is_closed", 1));
        s.methods.put("board.openTopic", c -> set(topic(s, c, false), "is_closed", 0));
        s.methods.put("board.fixTopic", c -> set(topic(s, c, false), "is_fixed", 1));
        s.methods.put("board.unfixTopic", c -> set(topic(s, c, false), "is_fixed", 0));
        s.methods.put("board.getComments", c -> {
            List<JSONObject> comments = new ArrayList<>();
            for (JSONObject m : s.rows("comments")) if (m.getInt("topic_id") == c.intParam("topic_id", 0)) comments.add(m);
            return page(comments, c);
        });
        s.methods.put("stats.trackVisitor", c -> 1);
        s.methods.put("store.getProducts", c -> new JSONObject().put("count", s.table("stickers").length()).put("items", s.table("stickers")));
    }

    /** {count, items} for the offset and count asked. */
    static JSONObject page(List<JSONObject> rows, ApiStandIn.Call c) throws Exception {
        int offset = c.intParam("offset", 0), count = c.intParam("count", 20);
        JSONArray items = new JSONArray();
        for (int i = offset; i < Math.min(rows.size(), offset + count); i++) items.put(rows.get(i));
        return new JSONObject().put("count", rows.size()).put("items", items);
    }

    static boolean isAdmin(JSONObject group, int uid) {
        JSONArray admins = group.optJSONArray("admins");
        for (int i = 0; admins != null && i < admins.length(); i++) if (admins.optInt(i) == uid) return true;
        return false;
    }

    /** The community of that id (the groups table), or the API's error. */
    static JSONObject group(ApiStandIn s, int id) throws Exception {
        JSONObject group = s.find("groups", "id", id);
        if (group == null) throw new ApiStandIn.Fail(100, "One of the parameters specified was missing or invalid: group_id");
        return group;
    }

    /** The topic asked for, which only a community admin (or, when the author may, its author) may change. */
    private static JSONObject topic(ApiStandIn s, ApiStandIn.Call c, boolean authorMay) throws Exception {
        JSONObject group = group(s, c.intParam("group_id", 0)), topic = null;
        for (JSONObject t : s.rows("topics"))
            if (t.optInt("id") == c.intParam("topic_id", 0) && t.optInt("group_id") == group.optInt("id")) topic = t;
        if (topic == null) throw new ApiStandIn.Fail(100, "One of the parameters specified was missing or invalid: topic_id");
        if (!isAdmin(group, c.uid) && !(authorMay && topic.optInt("created_by") == c.uid)) throw new ApiStandIn.Fail(15, "Access denied");
        return topic;
    }

    private static int set(JSONObject row, String field, int value) throws Exception {
        row.put(field, value);
        return 1;
    }
}
