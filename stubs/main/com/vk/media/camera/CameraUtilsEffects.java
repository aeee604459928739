package com.vk.media.camera;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for the camera effects engine's loader (native code that can't run here): each effect, and the
 * face-tracking model, is a folder whose file "version" holds its version; 0 when it is missing.
 */
public class CameraUtilsEffects {
    public static File getEffectDir(String id) {
        return new File(CameraUtils.effects, id);
    }

    public static File getModelDir() {
        return getEffectDir("model");
    }

    public static int getEffectVersion(String id) {
        return version(getEffectDir(id));
    }

    public static int getModelVersion() {
        return version(getModelDir());
    }

    public static boolean isModelReady() {
        return getModelVersion() > 0;
    }

    private static int version(File dir) {
        try {
            return Integer.parseInt(new String(Files.readAllBytes(new File(dir, "version").toPath())).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
