/*
 * Asks the API to delete one topic from a community's discussion board.
 */
package com.dalsaza.lite.api.board;

import com.vk.api.base.ApiRequest;

public class BoardDeleteTopic extends ApiRequest<Object> {
    public BoardDeleteTopic(int gid, int topicId) {
        super("board.deleteTopic");
        param("group_id", gid).param("topic_id", topicId);
    }
}
