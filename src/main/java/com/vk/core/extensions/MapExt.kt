package com.vk.core.extensions

/** Keeps only the entries of those keys. */
fun <K, V> MutableMap<K, V>.retain(keys: Collection<K>) = this.keys.retainAll(keys)
