package com.vk.core.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.speech.RecognizerIntent

/** Voice search: the system's speech recogniser, its result back to the screen the context shows. */
object VoiceUtils {
    /**
     * The request code getResult checks, so results of the activity's other requests come back
     * null there.
     */
    private const val REQUEST = 1003

    @JvmStatic
    fun start(context: Context) {
        var c = context
        // Only an activity can start for a result, so wrappers are unwrapped down to it. The
        // context must be an activity or wrap one, else the cast throws.
        while (c !is Activity) c = (c as ContextWrapper).baseContext
        c.startActivityForResult(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), REQUEST)
    }

    /** The text recognised, when the result is the recogniser's (else null). */
    @JvmStatic
    fun getResult(requestCode: Int, resultCode: Int, data: Intent?) =
        if (requestCode == REQUEST && resultCode == Activity.RESULT_OK) data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull() else null
}
