package com.dalsaza.lite.api.masks;

import com.vk.api.base.ApiRequest;

import org.json.JSONArray;

/** The mask of that full id as the server has it now (an array of one mask). */
public class MasksGetById extends ApiRequest<JSONArray> {
    public MasksGetById(String fullId) {
        super("masks.getById");
        // fullId is passed unchanged as mask_id.
        param("mask_id", fullId);
    }
}
