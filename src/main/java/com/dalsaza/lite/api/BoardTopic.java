/*
 * Reads one discussion-board topic from the API's JSON and folds its closed and fixed markers into
 * one flags value; missing fields become 0 or an empty title.
 */
package com.dalsaza.lite.api;

import org.json.JSONObject;

/** A discussion-board topic. flags: 1 closed, 2 fixed. */
public class BoardTopic {
    public int id;
    public int flags;
    public int created;
    public int updated;
    public String title;
    public int createdBy;
    public int updatedBy;
    public int comments;

    public BoardTopic() {
    }

    public BoardTopic(JSONObject o) {
        id = o.optInt("id");
        title = o.optString("title");
        created = o.optInt("created");
        updated = o.optInt("updated");
        createdBy = o.optInt("created_by");
        updatedBy = o.optInt("updated_by");
        comments = o.optInt("comments");
        // For example, is_closed 1 and is_fixed 1 give 1 | 2 = 3, and is_fixed alone gives 2.
        flags = (o.optInt("is_closed") != 0 ? 1 : 0) | (o.optInt("is_fixed") != 0 ? 2 : 0);
    }
}
