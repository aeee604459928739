package com.dalsaza.lite.api.masks;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

import io.reactivex.functions.Predicate;

/** The face-tracking model for that effects engine version: its version and where to download it. */
public class MasksGetModel extends ApiRequest<MasksGetModel.MasksGetModelResponse> {
    /** Lets through only an answer that names a model to download. */
    public static final Predicate<MasksGetModel.MasksGetModelResponse> RESPONSE_FILTER = r -> !r.url.isEmpty();

    public MasksGetModel(int engineVersion) {
        super("masks.getModel");
        param("engine_version", engineVersion);
    }

    @Override
    protected MasksGetModel.MasksGetModelResponse parse(JSONObject root) throws Exception {
        // An answer that is not an object throws, failing the request.
        return new MasksGetModel.MasksGetModelResponse(root.getJSONObject("response"));
    }

    /** MasksGetModel's answer. */
    public static class MasksGetModelResponse {
        public final int version;
        public final String url;

        MasksGetModelResponse(JSONObject o) {
            version = o.optInt("version");
            // A missing url reads as empty, which RESPONSE_FILTER drops. A missing version reads
            // as 0.
            url = o.optString("url");
        }
    }
}
