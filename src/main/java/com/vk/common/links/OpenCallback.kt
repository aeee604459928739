package com.vk.common.links

/** Told how opening a link goes. */
interface OpenCallback {
    fun onStart()
    fun onSuccess()
    /**
     * Gets the failure that stopped the opening.
     */
    fun onError(throwable: Throwable)
}
