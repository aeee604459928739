package com.vk.media.camera;

/**
 * Stand-in for the camera effects engine's renderer (native code that can't run here): it says the engine is
 * supported and which version it is.
 */
public class CameraRender {
    public static boolean isSupported() {
        return true;
    }

    public static int getEngineVersion() {
        return 2;
    }
}
