package com.dalsaza.lite.api.masks;

import org.json.JSONObject;

/** MasksGetModel's answer. */
public class MasksGetModel$MasksGetModelResponse {
    public final int version;
    public final String url;

    MasksGetModel$MasksGetModelResponse(JSONObject o) {
        version = o.optInt("version");
        url = o.optString("url");
    }
}
