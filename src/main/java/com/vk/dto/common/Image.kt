package com.vk.dto.common

/** An image in several sizes. */
class Image(val sizes: List<ImageSize>) {
    /** The smallest size at least that wide (else the largest); with limitDimensions the largest no wider. */
    fun findSizeForWidth(width: Int, limitDimensions: Boolean): ImageSize? {
        val s = sizes.sortedBy { it.width }
        return if (limitDimensions) s.lastOrNull { it.width <= width } ?: s.firstOrNull()
        else s.firstOrNull { it.width >= width } ?: s.lastOrNull()
    }
}

class ImageSize(val url: String, val width: Int)
