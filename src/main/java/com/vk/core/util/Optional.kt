package com.vk.core.util

/** A value that may be absent (null). */
class Optional<T>(val value: T?)
