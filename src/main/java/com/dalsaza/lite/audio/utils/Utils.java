/*
 * Fetches the system audio service from the given context, cast to AudioManager.
 */
package com.dalsaza.lite.audio.utils;

import android.content.Context;
import android.media.AudioManager;

public class Utils {
    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
