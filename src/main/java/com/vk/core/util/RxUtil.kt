package com.vk.core.util

import io.reactivex.Single

object RxUtil {
    /** A Single of what f returns when subscribed to. */
    fun <T> toSingle(f: () -> T): Single<T> = Single.fromCallable { f() }
}
