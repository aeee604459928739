package com.vk.core.common

import com.vk.dto.common.ImageSize

/** The smallest size, for a preview. */
fun List<ImageSize>.findPreviewSize(): ImageSize? = minByOrNull { it.width }
