package com.vk.profile.adapter.factory

import com.vk.profile.adapter.BaseInfoItem

/** Makes a profile's rows; each row gathers its providers' items, with space above and below. */
abstract class BaseItemsFactory<T> {
    interface ItemsProvider<T> {
        fun createItems(profile: T): List<BaseInfoItem>?
    }

    /**
     * A spacing of 0 adds no space item.
     */
    class ItemRow(vararg val providers: ItemsProvider<*>) {
        var top = 0
        var bottom = 0

        fun setTopSpacing(px: Int) {
            top = px
        }

        fun setBottomSpacing(px: Int) {
            bottom = px
        }
    }

    /** One item, or none when the creator gives null. */
    inner class ItemsSource(private val creator: (T) -> BaseInfoItem?) : ItemsProvider<T> {
        /**
         * A null item becomes a null list, which adds nothing.
         */
        override fun createItems(profile: T) = creator(profile)?.let { listOf(it) }
    }

    /** Items made only when the row is built. */
    class LazyItemsProvider<T>(factory: BaseItemsFactory<T>, private val creator: (T) -> List<BaseInfoItem>?) : ItemsProvider<T> {
        override fun createItems(profile: T) = creator(profile)
    }

    abstract fun buildRows(profile: T): Array<ItemRow>

    open fun processItems(list: List<BaseInfoItem>) {
    }
}
