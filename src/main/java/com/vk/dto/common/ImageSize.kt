package com.vk.dto.common

/** One size of a picture. Kotlin callers read url as a property or through getUrl(). */
class ImageSize(@get:JvmName("url") val url: String, val width: Int) {
    /**
     * This can exist only because the JvmName moves the property's getter to url(); otherwise the
     * two would clash.
     */
    fun getUrl() = url
}
