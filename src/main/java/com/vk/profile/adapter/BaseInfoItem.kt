package com.vk.profile.adapter

import android.view.View
import android.view.ViewGroup

/** A row of a profile. */
abstract class BaseInfoItem {
    /**
     * BaseInfoItemsFactory uses -2, -3, -5 and -30.
     */
    abstract fun getViewType(): Int

    abstract fun createView(parent: ViewGroup): View
}
