package com.vk.dto.common

class ImageSize(val url: String, val width: Int)
