/*
 * Tracks whether the system restricts background data on the active metered network, and reports
 * changes to a Boolean callback. The state is computed once during construction. It is then
 * recomputed each time the ACTION_RESTRICT_BACKGROUND_CHANGED broadcast registered in init
 * arrives. updateRestricted calls the listener only when the value actually flips. The field is
 * volatile, so a read through isRestricted sees the latest value the receiver wrote.
 */
package com.vk.instantjobs.utils

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build

@TargetApi(Build.VERSION_CODES.N)
internal class BgDataRestrictionDetector(private val context: Context,
                                         private val listener: (Boolean) -> Unit) {

    /**
     * Property initializers run in declaration order, so this must stay above restricted, whose
     * initializer already calls into connectivityManager.
     */
    private val connectivityManager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Volatile private var restricted: Boolean = checkRestrictionSafely()

    private val restrictionReceiver = BgRestrictionChangeReceiver()

    init {
        context.registerReceiver(
                restrictionReceiver,
                IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED)
        )
    }

    fun isRestricted(): Boolean = restricted

    private fun checkRestrictionSafely(): Boolean =
            try {
                checkMeteredRestriction()
            } catch (e: SecurityException) {
                // Without access to the network state, treat background data as restricted
                true
            }

    /**
     * A non-metered active network never counts as restricted. Only a metered one consults the
     * platform status.
     */
    private fun checkMeteredRestriction(): Boolean  =
            if (connectivityManager.isActiveNetworkMetered()) {
                when {
                    Build.VERSION.SDK_INT < 24 -> legacyRestrictionCheck()
                    else -> checkRestrictBackgroundStatus()
                }
            } else {
                false
            }

    private fun legacyRestrictionCheck(): Boolean = false

    @TargetApi(24)
    private fun checkRestrictBackgroundStatus(): Boolean {
        // Whitelisted means the app is exempt from the restriction. Any status value not listed
        // here is treated as restricted, matching the SecurityException fallback.
        return when (connectivityManager.restrictBackgroundStatus) {
            ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED -> true
            ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED -> false
            ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED -> false
            else -> true
        }
    }

    inner class BgRestrictionChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateRestricted(checkRestrictionSafely())
        }
    }

    /**
     * Repeated broadcasts that do not change the result are swallowed, so the listener hears only
     * real transitions.
     */
    private fun updateRestricted(value: Boolean) {
        if (restricted != value) {
            restricted = value
            listener(value)
        }
    }
}
