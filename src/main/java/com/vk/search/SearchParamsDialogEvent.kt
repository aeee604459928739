package com.vk.search

/** Sent on RxBus to close the open search parameters dialog. */
object SearchParamsDialogEvent
