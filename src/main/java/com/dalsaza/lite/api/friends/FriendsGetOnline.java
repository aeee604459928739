package com.dalsaza.lite.api.friends;

import com.vk.api.base.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** friends.getOnline: the ids of a user's friends online now, of all of them or of one friend list. */
public class FriendsGetOnline extends ApiRequest<List<Integer>> {
    /** All friends, no list. */
    public static final int DEFAULT = 0;

    public FriendsGetOnline(int uid, int listId) {
        super("friends.getOnline");
        // DEFAULT passes null for list_id; any other id goes as a string.
        param("user_id", uid).param("list_id", listId == DEFAULT ? null : String.valueOf(listId));
    }

    @Override
    protected List<Integer> parse(JSONObject root) throws Exception {
        // The answer is a bare array of ids. A non-number entry fails the parse.
        JSONArray ids = root.getJSONArray("response");
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) out.add(ids.getInt(i));
        return out;
    }
}
