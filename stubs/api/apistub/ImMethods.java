package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in's messages methods. Tables: conversations {owner_id, peer_id, unread_count, message_request
 * (pending, accepted or rejected; none when absent), pinned_message (a message), bar (its conversation bar's text),
 * chat_settings (chats: {title, left, is_channel, photo, members (user ids)}), disabled_until (notifications off until, s; -1 for ever)},
 * messages {id, owner_id, peer_id, from_id, date, text, attachments}. Each account sees the rows it owns (owner_id =
 * its uid).
 */
class ImMethods {
    static void register(ApiStandIn s) {
        s.methods.put("messages.getConversations", c -> {
            String filter = c.params.getOrDefault("filter", "main");
            List<JSONObject> dialogs = new ArrayList<>();
            for (JSONObject d : own(s, "conversations", c)) {
                if (filter.equals("unread") ? d.optInt("unread_count") > 0 : !filter.equals("requests") || pending(d)) dialogs.add(shown(s, c, d));
            }
            return profiles(s, BoardMethods.page(dialogs, c));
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
        s.methods.put("messages.getHistory", c -> {
            // Offset is ignored, so paging goes only by start_message_id, which the real
            // messages.getHistory combines with offset.
            int peer = c.intParam("peer_id", 0), start = c.intParam("start_message_id", Integer.MAX_VALUE);
            boolean rev = c.intParam("rev", 0) == 1;
            List<JSONObject> msgs = new ArrayList<>();
            for (JSONObject m : own(s, "messages", c)) {
                if (m.optInt("peer_id") == peer && (rev ? m.optInt("id") > start : m.optInt("id") < start)) msgs.add(m);
            }
            msgs.sort(Comparator.comparingInt(m -> rev ? m.optInt("id") : -m.optInt("id")));
            msgs = msgs.subList(0, Math.min(c.intParam("count", 20), msgs.size()));
            return new JSONObject().put("items", new JSONArray(msgs));
        });
        s.methods.put("messages.getConversationsById", c -> {
            JSONObject d = conversation(s, c, c.intParam("peer_ids", 0));
            return profiles(s, new JSONObject().put("items", new JSONArray().put(d != null ? d : new JSONObject().put("peer_id", c.intParam("peer_ids", 0)))));
        });
        s.methods.put("messages.send", c -> {
            // Only peer_id and message are kept. Attachments and random_id are ignored, so a
            // repeated random_id makes a second message, and no conversation row is made or
            // updated for the peer.
            int id = s.nextId("messages");
            s.table("messages").put(new JSONObject().put("id", id).put("owner_id", c.uid).put("peer_id", c.intParam("peer_id", 0))
                    .put("from_id", c.uid).put("date", System.currentTimeMillis() / 1000).put("text", c.str("message")));
            return id;
        });
        s.methods.put("messages.pin", c -> {
            JSONObject d = dialog(s, c);
            for (JSONObject m : own(s, "messages", c)) {
                if (m.optInt("id") == c.intParam("message_id", 0) && m.optInt("peer_id") == d.optInt("peer_id")) return d.put("pinned_message", m);
            }
            throw new ApiStandIn.Fail(100, "message_id is invalid");
        });
        s.methods.put("messages.unpin", c -> dialog(s, c).remove("pinned_message") != null ? 1 : 0);
        s.methods.put("messages.hideConversationBar", c -> dialog(s, c).remove("bar") != null ? 1 : 0);
        s.methods.put("messages.markAsRead", c -> {
            // The whole unread count is cleared and start_message_id is ignored, whereas the real
            // messages.markAsRead marks only the messages up to it.
            dialog(s, c).put("unread_count", 0);
            return 1;
        });
        s.methods.put("messages.search", c -> {
            // Conversation titles are searched as well as message text, and both are answered,
            // whereas the real messages.search answers messages only.
            String q = c.str("q").toLowerCase(Locale.ROOT);
            JSONArray dialogs = new JSONArray(), msgs = new JSONArray();
            for (JSONObject d : own(s, "conversations", c)) if (title(s, d).toLowerCase(Locale.ROOT).contains(q)) dialogs.put(shown(s, c, d));
            for (JSONObject m : own(s, "messages", c)) if (m.optString("text").toLowerCase(Locale.ROOT).contains(q)) msgs.put(m);
            return profiles(s, new JSONObject().put("items", dialogs).put("messages", msgs));
        });
        s.methods.put("account.setSilenceMode", c -> {
            int time = c.intParam("time", 0);
            dialog(s, c).put("disabled_until", time > 0 ? System.currentTimeMillis() / 1000 + time : time);
            return 1;
        });
        s.methods.put("messages.deleteConversation", c -> {
            s.remove("conversations", dialog(s, c));
            for (JSONObject m : own(s, "messages", c)) if (m.optInt("peer_id") == c.intParam("peer_id", 0)) s.remove("messages", m);
            return 1;
        });
        s.methods.put("messages.removeChatUser", c -> member(s, c, c.intParam("member_id", 0), false));
        s.methods.put("messages.addChatUser", c -> member(s, c, c.intParam("user_id", 0), true));
        s.methods.put("messages.getChat", c -> {
            JSONObject chat = chat(s, c, c.str("chat_id"));
            JSONArray users = new JSONArray();
            for (int i = 0; i < members(chat).length(); i++) users.put(s.find("users", "id", members(chat).get(i)));
            return new JSONObject(chat.toString()).put("users", users);
        });
        // Answers the number of keys in chat_settings (at least 1 once the title is set) instead
        // of the plain 1 that the real messages.editChat gives.
        s.methods.put("messages.editChat", c -> chat(s, c, c.str("chat_id")).put("title", c.str("title")).length());
        s.methods.put("messages.deleteChatPhoto", c -> chat(s, c, c.str("chat_id")).remove("photo") != null ? 1 : 0);
        s.methods.put("messages.createChat", c -> {
            int peer = 2000000000;
            for (JSONObject d : s.rows("conversations")) peer = Math.max(peer, d.optInt("peer_id"));
            s.table("conversations").put(new JSONObject().put("owner_id", c.uid).put("peer_id", peer + 1)
                    .put("chat_settings", new JSONObject().put("title", c.str("title")).put("members", new JSONArray("[" + c.uid + "," + c.str("user_ids") + "]"))));
            return peer + 1 - 2000000000;
        });
    }

    /** The settings of the caller's chat (its "chat_settings": title, photo, members, left, is_channel). */
    static JSONObject chat(ApiStandIn s, ApiStandIn.Call c, String chatId) throws Exception {
        JSONObject d = conversation(s, c, 2000000000 + Integer.parseInt(chatId));
        if (d == null) throw new ApiStandIn.Fail(100, "Chat not found");
        return d.getJSONObject("chat_settings");
    }

    private static JSONArray members(JSONObject chat) throws Exception {
        if (!chat.has("members")) chat.put("members", new JSONArray());
        return chat.getJSONArray("members");
    }

    /** The caller leaves or returns; another user is removed from or added to the members. */
    private static int member(ApiStandIn s, ApiStandIn.Call c, int user, boolean add) throws Exception {
        JSONObject chat = chat(s, c, c.str("chat_id"));
        JSONArray members = members(chat);
        if (user == c.uid) chat.put("left", !add);
        for (int i = members.length() - 1; i >= 0 && user != c.uid; i--) if (members.getInt(i) == user) members.remove(i);
        if (add && user != c.uid) members.put(user);
        return 1;
    }

    /** A chat's title, or the user's name. */
    private static String title(ApiStandIn s, JSONObject d) throws Exception {
        JSONObject chat = d.optJSONObject("chat_settings"), user = s.find("users", "id", d.optInt("peer_id"));
        return chat != null ? chat.optString("title") : user == null ? "" : user.optString("first_name") + " " + user.optString("last_name");
    }

    /** The conversation as the API shows it: with its newest message. */
    private static JSONObject shown(ApiStandIn s, ApiStandIn.Call c, JSONObject d) throws Exception {
        JSONObject last = null;
        for (JSONObject m : own(s, "messages", c)) {
            if (m.optInt("peer_id") == d.optInt("peer_id") && (last == null || m.optInt("id") > last.optInt("id"))) last = m;
        }
        return new JSONObject(d.toString()).putOpt("last_message", last);
    }

    /** The answer with "profiles": the users of its dialogs ("items"). */
    private static JSONObject profiles(ApiStandIn s, JSONObject answer) throws Exception {
        JSONArray items = answer.getJSONArray("items"), users = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject user = s.find("users", "id", items.getJSONObject(i).optInt("peer_id"));
            if (user != null) users.put(user);
        }
        return answer.put("profiles", users);
    }

    private static JSONObject conversation(ApiStandIn s, ApiStandIn.Call c, int peer) throws Exception {
        for (JSONObject d : own(s, "conversations", c)) if (d.optInt("peer_id") == peer) return d;
        return null;
    }

    private static JSONObject dialog(ApiStandIn s, ApiStandIn.Call c) throws Exception {
        JSONObject d = conversation(s, c, c.intParam("peer_id", 0));
        if (d == null) throw new ApiStandIn.Fail(100, "peer_id is invalid");
        return d;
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
