package com.vk.im.engine.models

import android.util.SparseArray

/** Models found by int id; those not found are missing. */
class EntityIntMap<T>(private val values: SparseArray<T>) {
    /**
     * A value stored as null also counts as missing.
     */
    fun isMissing(id: Int) = values.get(id) == null

    fun getValue(id: Int): T? = values.get(id)
}
