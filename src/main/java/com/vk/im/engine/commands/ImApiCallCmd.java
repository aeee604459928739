package com.vk.im.engine.commands;

import com.vk.api.base.ApiRequest;
import com.vk.im.engine.ImEnvironment;

/** One API method with its parameters (key, value, ...), e.g. a change of a dialog; the result is the API's answer. */
public class ImApiCallCmd extends ImCmd<Object> {
    private final ApiRequest<Object> request;

    public ImApiCallCmd(String method, Object... params) {
        request = new ApiRequest<>(method);
        // Params are key-value pairs: ("peer_id", 5, "x", true) sends peer_id=5 and x=true. Keys
        // must be Strings, and values go through String.valueOf, so null becomes "null". An odd
        // count throws.
        for (int i = 0; i < params.length; i += 2) request.param((String) params[i], String.valueOf(params[i + 1]));
    }

    @Override
    public Object execute(ImEnvironment env) throws Exception {
        return request.execSync();
    }
}
