package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in's messages methods. Tables: conversations {owner_id, peer_id, unread_count, message_request
 * (pending, accepted or rejected; none when absent)}, messages {id, owner_id, peer_id, from_id, date, text}.
 * Each account sees the rows it owns (owner_id = its uid).
 */
class ImMethods {
    static void register(ApiStandIn s) {
        s.methods.put("messages.getConversations", c -> {
            String filter = c.params.getOrDefault("filter", "main");
            List<JSONObject> dialogs = new ArrayList<>();
            for (JSONObject d : own(s, "conversations", c)) {
                if (filter.equals("unread") ? d.optInt("unread_count") > 0 : !filter.equals("requests") || pending(d)) dialogs.add(d);
            }
            return BoardMethods.page(dialogs, c);
        });
        s.methods.put("messages.getById", c -> {
            List<String> ids = Arrays.asList(c.str("message_ids").split(","));
            JSONArray items = new JSONArray();
            for (JSONObject m : own(s, "messages", c)) if (ids.contains(m.optString("id"))) items.put(m);
            return new JSONObject().put("count", items.length()).put("items", items);
        });
        s.methods.put("account.getCounters", c -> {
            int unread = 0, requests = 0;
            for (JSONObject d : own(s, "conversations", c)) {
                if (d.optInt("unread_count") > 0) unread++;
                if (pending(d)) requests++;
            }
            return new JSONObject().put("messages", unread).put("message_requests", requests);
        });
        s.methods.put("account.getProfileInfo", c -> s.find("users", "id", c.uid));
    }

    private static boolean pending(JSONObject dialog) {
        return "pending".equals(dialog.optString("message_request"));
    }

    private static List<JSONObject> own(ApiStandIn s, String table, ApiStandIn.Call c) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : s.rows(table)) if (row.optInt("owner_id") == c.uid) rows.add(row);
        return rows;
    }
}
