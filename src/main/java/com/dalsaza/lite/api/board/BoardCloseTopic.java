package com.dalsaza.lite.api.board;

import com.vk.api.base.ApiRequest;

/** Closes (close = true) or reopens a topic. */
public class BoardCloseTopic extends ApiRequest<Object> {
    public BoardCloseTopic(int gid, int topicId, boolean close) {
        // One class for both directions; the method name decides.
        super(close ? "board.closeTopic" : "board.openTopic");
        param("group_id", gid).param("topic_id", topicId);
    }
}
