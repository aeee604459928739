package com.vk.common.data

/** A row of a list. */
abstract class RecyclerItem
