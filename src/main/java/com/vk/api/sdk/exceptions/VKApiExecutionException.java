package com.vk.api.sdk.exceptions;

import java.io.IOException;

/** An error the API answered with ({"error": {"error_code", "error_msg"}}), or a failed call (code -1). */
public class VKApiExecutionException extends IOException {
    public final int code;

    public VKApiExecutionException(int code, String message) {
        super(message);
        this.code = code;
    }

    /** Access to the content is denied (its owner is deleted, banned or private). */
    public boolean isAccessDenied() {
        return code == 15;
    }
}
