package com.vk.instantjobs

/** The arguments of a job in the persisted job queue: string values by key, as the queue stores them. */
class PersistedArgs {
    val values = HashMap<String, String>()

    fun putString(key: String, value: String) {
        // A later put with the same key replaces the earlier value.
        values[key] = value
    }

    fun getString(key: String): String? = values[key]
}
