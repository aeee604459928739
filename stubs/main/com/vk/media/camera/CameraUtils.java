package com.vk.media.camera;

import android.content.Context;

import java.io.File;

/** Stand-in for the camera effects engine's setup (native code that can't run here): where its effects live. */
public class CameraUtils {
    static File effects;

    public static void init(Context context) {
        effects = new File(context.getFilesDir(), "effects");
    }
}
