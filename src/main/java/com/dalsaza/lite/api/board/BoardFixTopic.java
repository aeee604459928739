package com.dalsaza.lite.api.board;

import com.vk.api.base.ApiRequest;

/** Fixes (fix = true) or unfixes a topic. */
public class BoardFixTopic extends ApiRequest<Object> {
    public BoardFixTopic(int gid, int topicId, boolean fix) {
        // One class for both directions; the method name decides.
        super(fix ? "board.fixTopic" : "board.unfixTopic");
        param("group_id", gid).param("topic_id", topicId);
    }
}
