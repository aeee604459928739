package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The stand-in's post editor methods. Tables: wall {id, owner_id, from_id, text, attachments[doc], poster_id,
 * publish_date, flags}, docs {id, owner_id, title, ext}, posters {id, name, colors}. A poster's image is drawn at
 * /poster/&lt;id&gt;_&lt;width&gt;.png (width x width/4, its two colours side by side); 404 while in failing.
 */
class PostingMethods {
    static void register(ApiStandIn s) {
        // q matches only as the start of a word of the first or last name, ignoring case, and
        // other search filters are ignored.
        s.methods.put("users.search", c -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject u : s.rows("users"))
                if ((" " + u.optString("first_name") + " " + u.optString("last_name")).toLowerCase().contains(" " + c.str("q").toLowerCase())) found.add(u);
            return BoardMethods.page(found, c);
        });
        s.methods.put("docs.get", c -> {
            List<JSONObject> docs = new ArrayList<>();
            for (JSONObject d : s.rows("docs")) if (d.getInt("owner_id") == c.intParam("owner_id", c.uid)) docs.add(d.put("url", s.url() + "doc/" + d.get("id")));
            return BoardMethods.page(docs, c);
        });
        s.methods.put("posters.get", c -> {
            JSONArray items = new JSONArray();
            for (JSONObject p : s.rows("posters")) {
                JSONArray images = new JSONArray();
                for (int w : new int[]{32, 128}) images.put(new JSONObject().put("width", w).put("url", s.url() + "poster/" + p.get("id") + "_" + w + ".png"));
                items.put(new JSONObject().put("id", p.get("id")).put("name", p.get("name")).put("images", images));
            }
            return new JSONObject().put("items", items);
        });
        s.methods.put("wall.post", c -> {
            int owner = c.intParam("owner_id", c.uid), id = s.nextId("wall");
            if (owner < 0 ? !BoardMethods.isAdmin(s.find("groups", "id", -owner), c.uid) : owner != c.uid) throw new ApiStandIn.Fail(214, "Access to adding post denied");
            JSONObject post = new JSONObject().put("id", id).put("owner_id", owner).put("from_id", c.uid).put("publish_date", c.intParam("publish_date", 0));
            for (String f : new String[]{"mute_notifications", "anonymous", "hide_likes", "close_comments", "close_reposts"}) post.put(f, c.intParam(f, 0));
            s.table("wall").put(fill(s, post, c));
            return new JSONObject().put("post_id", id);
        });
        s.methods.put("wall.edit", c -> {
            JSONObject post = null;
            for (JSONObject p : s.rows("wall")) if (p.getInt("id") == c.intParam("post_id", 0) && p.getInt("owner_id") == c.intParam("owner_id", 0)) post = p;
            if (post == null || post.getInt("from_id") != c.uid) throw new ApiStandIn.Fail(15, "Access denied");
            fill(s, post, c).put("close_comments", c.intParam("close_comments", 0));
            return 1;
        });
        s.serve("/poster/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            // Colours are read by array position (poster id minus one), not by the id column. The
            // first colour fills the left half and the second the right: at width 128, columns 0
            // to 63 take colors[0] and columns 64 to 127 take colors[1].
            JSONArray colors = s.db.optJSONArray("posters").optJSONObject(Integer.parseInt(name.replaceAll("\\D+(\\d+)_.*", "$1")) - 1).optJSONArray("colors");
            int w = Integer.parseInt(name.replaceAll(".*_(\\d+)\\.png", "$1"));
            BufferedImage image = new BufferedImage(w, w / 4, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < w * w / 4; x++) image.setRGB(x % w, x / w, Integer.decode(colors.optString(x % w * 2 / w)));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            boolean fail = s.failing.contains(name.replace(".png", ""));
            exchange.sendResponseHeaders(fail ? 404 : 200, fail ? -1 : png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
    }

    /** The text, documents (as objects) and poster the call gives; an empty post is refused. */
    private static JSONObject fill(ApiStandIn s, JSONObject post, ApiStandIn.Call c) throws Exception {
        JSONArray docs = new JSONArray();
        for (String a : c.params.getOrDefault("attachments", "").split(","))
            for (JSONObject d : s.rows("docs")) if (a.equals("doc" + d.get("owner_id") + "_" + d.get("id"))) docs.put(d);
        String text = c.params.getOrDefault("message", "");
        if (text.trim().isEmpty() && docs.length() == 0) throw new ApiStandIn.Fail(100, "One of the parameters specified was missing or invalid: message is empty");
        return post.put("text", text).put("attachments", docs).put("poster_id", c.intParam("poster_bkg_id", 0));
    }
}
