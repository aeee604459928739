package com.vk.dto.common

class ImageSize(private val url: String, val width: Int) {
    fun getUrl() = url
}
