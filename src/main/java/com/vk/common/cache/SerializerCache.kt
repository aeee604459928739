package com.vk.common.cache

import com.vk.core.files.FileUtils
import io.reactivex.Observable
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** Values kept on disk under a key (Java serialization), read back as fresh copies. */
object SerializerCache {
    private fun file(key: String) = FileUtils.getCacheFile("serializer_$key")

    /** The value under the key; nothing when there is none, an error when it can't be read. */
    fun get(key: String): Observable<Any> = Observable.defer {
        val f = file(key)
        // The file is read on each subscription, so each subscriber gets its own copy. A failed
        // read becomes the stream's error.
        if (f.exists()) Observable.just(ObjectInputStream(f.inputStream()).use { it.readObject() }) else Observable.empty()
    }

    /**
     * Overwrites any earlier value. The value must be Serializable, or writeObject throws.
     */
    fun put(key: String, value: Any) = ObjectOutputStream(file(key).outputStream()).use { it.writeObject(value) }

    fun remove(key: String) = file(key).delete()
}
