package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's article author methods. Table article_authors {owner_id, domain, verify {verified, official,
 * featured}}: communities (from groups; followed: relation 1 or 2, asked: 3; groups.join is ProfileMethods')
 * and users (from users; followed: a friend or a friend_request); articles {id, owner_id, title, views, date},
 * hidden from those a closed author keeps out. Each article's page is served at /article/&lt;id&gt;.
 */
class ArticlesMethods {
    static void register(ApiStandIn s) {
        s.methods.put("articles.getAuthor", c -> {
            JSONObject meta = c.str("domain") != null ? s.find("article_authors", "domain", c.str("domain")) : s.find("article_authors", "owner_id", c.intParam("owner_id", 0));
            if (meta == null) throw new ApiStandIn.Fail(100, "One of the parameters specified was missing or invalid");
            int id = meta.getInt("owner_id");
            JSONObject out = new JSONObject().put("id", id).put("verify", meta.opt("verify")).put("url", s.url() + meta.getString("domain"));
            if (id < 0) {
                JSONObject g = ((JSONArray) s.methods.get("groups.getById").call(new ApiStandIn.Call(Map.of("group_id", "" + -id), c.uid))).getJSONObject(0);
                if (g.has("deactivated") || g.has("ban_info")) throw new ApiStandIn.Fail(15, "Access denied");
                int relation = g.optInt("relation");
                return out.put("name", g.getString("name")).put("followers_count", g.optInt("members_count")).put("is_closed", g.optInt("is_closed"))
                        .put("is_subscribed", relation == 1 || relation == 2).put("is_request_sent", relation == 3);
            }
            JSONObject u = s.find("users", "id", id);
            int followers = 0;
            boolean subscribed = false;
            for (JSONObject f : s.rows("friends")) if (f.getInt("friend_id") == id) {
                followers++;
                subscribed |= f.getInt("user_id") == c.uid;
            }
            for (JSONObject r : s.rows("friend_requests")) if (r.getInt("to_id") == id) {
                followers++;
                subscribed |= r.getInt("from_id") == c.uid;
            }
            return out.put("name", u.getString("first_name") + " " + u.getString("last_name")).put("followers_count", followers).put("is_subscribed", subscribed);
        });
        s.methods.put("articles.get", c -> {
            JSONObject author = (JSONObject) s.methods.get("articles.getAuthor").call(c);
            boolean open = author.optInt("is_closed") == 0 || author.getBoolean("is_subscribed");
            String sort = "date".equals(c.str("sort")) ? "date" : "views";
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject a : s.rows("articles")) if (open && a.getInt("owner_id") == author.getInt("id")) items.add(new JSONObject(a.toString()).put("url", s.url() + "article/" + a.get("id")));
            items.sort((a, b) -> b.optInt(sort) - a.optInt(sort));
            return BoardMethods.page(items, c);
        });
        // Here the relation is set to 0 and the row's field count is returned, whereas VK's
        // groups.leave returns 1.
        s.methods.put("groups.leave", c -> s.find("groups", "id", c.intParam("group_id", 0)).put("relation", 0).length());
        s.serve("/article/", ex -> {
            byte[] page = ("<h1>Article " + ex.getRequestURI().getPath().substring(9) + "</h1>").getBytes();
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
    }
}
