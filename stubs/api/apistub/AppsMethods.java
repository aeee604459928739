package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's games catalogue. Tables: genres {id, name}, apps {id, title, genre_id, platform,
 * installed_by[] (user ids)}.
 */
class AppsMethods {
    static void register(ApiStandIn s) {
        s.methods.put("apps.getCatalog", c -> {
            List<JSONObject> apps = new ArrayList<>();
            for (JSONObject a : s.rows("apps")) {
                JSONArray users = a.optJSONArray("installed_by");
                boolean installed = false;
                for (int i = 0; users != null && i < users.length(); i++) installed |= users.optInt(i) == c.uid;
                if (c.str("platform") != null && !c.str("platform").equals(a.optString("platform"))
                        || "installed".equals(c.str("filter")) && !installed
                        || "genre".equals(c.str("filter")) && a.optInt("genre_id") != c.intParam("genre_id", 0)) continue;
                apps.add(a);
            }
            return BoardMethods.page(apps, c);
        });
    }
}
