/*
 * Fetches one page of a community's board topics and turns the answer into a Result holding the
 * topics, whether the viewer may add topics, and the default sort order.
 */
package com.dalsaza.lite.api.board;

import com.dalsaza.lite.api.BoardTopic;
import com.vk.api.base.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BoardGetTopics extends ApiRequest<BoardGetTopics.Result> {
    public BoardGetTopics(int gid, int offset, int count) {
        super("board.getTopics");
        param("group_id", gid).param("offset", offset).param("count", count);
    }

    @Override
    protected Result parse(JSONObject root) {
        JSONObject r = root.optJSONObject("response");
        Result result = new Result();
        JSONArray items = r.optJSONArray("items");
        // A missing "items" array leaves topics empty rather than stopping the parse.
        for (int i = 0; items != null && i < items.length(); i++) result.topics.add(new BoardTopic(items.optJSONObject(i)));
        result.canAddTopics = r.optInt("can_add_topics") != 0;
        // Kept as the server sends it; a missing value gives 0, which matches none of the order
        // codes.
        result.order = r.optInt("default_order");
        return result;
    }

    public static class Result {
        public List<BoardTopic> topics = new ArrayList<>();
        public boolean canAddTopics;
        /** 1 / -1: by last update, newest / oldest first; 2 / -2: by creation, likewise. */
        public int order;
    }
}
