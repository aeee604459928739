/*
 * Turns masks.getById's JSON array into a Mask from its first element.
 */
package com.vk.n;

import com.vk.dto.masks.Mask;

import org.json.JSONArray;

import io.reactivex.functions.Function;

/** masks.getById's answer as the mask. */
class MaskFromGetById implements Function<JSONArray, Mask> {
    MaskFromGetById(MasksController controller) {
    }

    @Override
    public Mask apply(JSONArray masks) throws Exception {
        // An empty array throws JSONException here, failing the stream.
        return new Mask(masks.getJSONObject(0));
    }
}
