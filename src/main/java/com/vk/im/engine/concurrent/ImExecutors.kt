package com.vk.im.engine.concurrent

import io.reactivex.schedulers.Schedulers

/** Where the engine's commands run off the main thread. */
object ImExecutors {
    /**
     * RxJava's io scheduler grows its pool as needed, for blocking storage and network work.
     */
    val scheduler = Schedulers.io()
}
