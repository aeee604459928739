/*
 * Wraps LocationUtils.getLocation in a Callable so an executor can run the lookup. The result may
 * be null.
 */
package com.vk.location

import android.content.Context
import android.location.Location
import java.util.concurrent.Callable

internal class LocationCallable(private val context: Context) : Callable<Location?> {

    override fun call(): Location? {
        return LocationUtils.getLocation(context)
    }

}
