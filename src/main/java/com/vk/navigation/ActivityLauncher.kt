package com.vk.navigation

import android.content.Intent
import android.support.v4.app.Fragment

/** Starts another screen for a result that comes back to the fragment's onActivityResult. */
class ActivityLauncher(val fragment: Fragment) {
    /**
     * The result comes back to this fragment, not its activity, because the fragment starts it.
     */
    fun start(intent: Intent, requestCode: Int) = fragment.startActivityForResult(intent, requestCode)
}

object ActivityLauncherFactory {
    @JvmStatic
    fun create(fragment: Fragment) = ActivityLauncher(fragment)
}
