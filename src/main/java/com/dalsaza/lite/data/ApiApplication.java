package com.dalsaza.lite.data;

import org.json.JSONObject;

/** An app (a game) of the catalogue. */
public class ApiApplication {
    public int id;
    public String title;

    public ApiApplication(JSONObject o) {
        // Missing fields read as 0 and an empty title rather than failing.
        id = o.optInt("id");
        title = o.optString("title");
    }

    /** The title, as a list row shows it. */
    @Override
    public String toString() {
        return title;
    }
}
