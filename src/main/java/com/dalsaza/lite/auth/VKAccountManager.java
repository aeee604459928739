package com.dalsaza.lite.auth;

/**
 * The current account. Signing in is not part of this program: the start (or a test) sets the account here.
 */
public class VKAccountManager {
    /**
     * Volatile, so an account set on one thread is seen by the others. null while nobody is signed
     * in.
     */
    private static volatile VKAccount current;

    public static VKAccount getCurrent() {
        return current;
    }

    public static void setCurrent(VKAccount account) {
        current = account;
    }
}
