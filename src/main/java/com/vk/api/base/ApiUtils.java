package com.vk.api.base;

import android.content.Context;

import com.dalsaza.lite.R;
import com.vk.api.sdk.exceptions.VKApiExecutionException;

public class ApiUtils {
    /** The server's message, or a word on the connection for a call that failed (code -1). */
    public static String getErrorMessage(Context context, VKApiExecutionException e) {
        return e.code == -1 && context != null ? context.getString(R.string.api_connection_error) : e.getMessage();
    }
}
