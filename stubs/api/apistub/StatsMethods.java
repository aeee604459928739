package apistub;

import org.json.JSONArray;

/**
 * The stand-in's analytics methods: each keeps the events it receives (a JSON array in "events") as rows
 * of its table (stats.trackEvents: stats_events, adsint.registerAdEvents: ad_events) and answers their count.
 */
class StatsMethods {
    static void register(ApiStandIn s) {
        s.methods.put("stats.trackEvents", c -> keep(s, "stats_events", c));
        s.methods.put("adsint.registerAdEvents", c -> keep(s, "ad_events", c));
    }

    private static int keep(ApiStandIn s, String table, ApiStandIn.Call c) throws Exception {
        JSONArray events = new JSONArray(c.str("events"));
        for (int i = 0; i < events.length(); i++) s.table(table).put(events.getJSONObject(i));
        return events.length();
    }
}
