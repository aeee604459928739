package com.vk.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The app-wide event bus: whatever is sent reaches every subscriber of [events]. */
class RxBus {
    /**
     * Serialized so send may be called from any thread. Subscribers get only events sent after
     * they subscribe.
     */
    private val subject = PublishSubject.create<Any>().toSerialized()

    val events: Observable<Any> get() = subject

    fun send(event: Any) = subject.onNext(event)

    companion object {
        @JvmField
        val instance = RxBus()
    }
}
