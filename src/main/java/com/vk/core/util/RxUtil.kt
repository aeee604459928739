package com.vk.core.util

import com.dalsaza.lite.utils.L
import io.reactivex.Single
import io.reactivex.functions.Consumer

object RxUtil {
    /** A Single of what f returns when subscribed to. */
    fun <T> toSingle(f: () -> T): Single<T> = Single.fromCallable { f() }

    /** For loads whose failure only needs logging. */
    @JvmStatic
    fun errorConsumer(): Consumer<Throwable> = Consumer { L.e(it) }
}
