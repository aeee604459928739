package com.vk.api.base;

import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.ToastUtils;

public class ThrowableExt {
    /** A failure as a toast: the API's words, or a word on the connection. */
    public static void showToast(Throwable e) {
        ToastUtils.show(e instanceof VKApiExecutionException ? ApiUtils.getErrorMessage(AppContextHolder.context, (VKApiExecutionException) e) : String.valueOf(e.getMessage()));
    }
}
