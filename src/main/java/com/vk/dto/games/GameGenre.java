package com.vk.dto.games;

import org.json.JSONObject;

/** A genre of the games catalogue. */
public class GameGenre {
    public int id;
    public String name;

    public GameGenre(JSONObject o) {
        // Absent fields leave id 0 and name "".
        id = o.optInt("id");
        name = o.optString("name");
    }
}
