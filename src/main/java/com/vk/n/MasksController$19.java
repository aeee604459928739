package com.vk.n;

import com.vk.dto.masks.Mask;

import org.json.JSONArray;

import io.reactivex.functions.Function;

/** masks.getById's answer as the mask. */
class MasksController$19 implements Function<JSONArray, Mask> {
    MasksController$19(MasksController controller) {
    }

    @Override
    public Mask apply(JSONArray masks) throws Exception {
        return new Mask(masks.getJSONObject(0));
    }
}
