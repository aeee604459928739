package com.vk.im.engine;

/** Holds the app's engine, made when the app starts (App.onCreate). */
public final class ImEngineHolder {
    private static ImEngine engine;

    /**
     * Null until set() is called.
     */
    public static synchronized ImEngine get() {
        return engine;
    }

    /** Makes it the app's engine; the one it replaces is shut down. */
    public static synchronized void set(ImEngine e) {
        // The old engine is shut down under the lock, so get() waits until the new one is in
        // place.
        if (engine != null) engine.shutdown();
        engine = e;
    }
}
