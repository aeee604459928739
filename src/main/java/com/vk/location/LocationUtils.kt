package com.vk.location

import android.content.Context
import android.location.Location
import android.location.LocationManager

object LocationUtils {
    /** The newest last known location of the enabled providers, or null when there is none or no permission. */
    fun getLocation(context: Context): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            // Only enabled providers are used. The newest fix by time wins, even if it is less
            // accurate.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            // A missing location permission gives null, the same as no fix.
            null
        }
    }
}
