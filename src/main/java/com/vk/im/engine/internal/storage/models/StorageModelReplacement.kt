package com.vk.im.engine.internal.storage.models

/** A stored model and what it replaced (null when it is new). */
class StorageModelReplacement<T>(val old: T?, val new: T)
