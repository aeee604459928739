package com.vk.core.util;

import com.dalsaza.lite.utils.L;

import io.reactivex.functions.Consumer;

public class RxUtil {
    /** For loads whose failure only needs logging. */
    public static Consumer<Throwable> errorConsumer() {
        return L::e;
    }
}
