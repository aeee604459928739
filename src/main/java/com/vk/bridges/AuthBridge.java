/*
 * Singleton whose methods read VKAccountManager's current account at each call, so they follow an
 * account switch without being refreshed.
 */
package com.vk.bridges;

import com.dalsaza.lite.auth.VKAccount;
import com.dalsaza.lite.auth.VKAccountManager;

/** The signed-in account, for code outside the app's own packages. */
public class AuthBridge {
    private static final AuthBridge instance = new AuthBridge();

    public static AuthBridge get() {
        return instance;
    }

    public int getUid() {
        return VKAccountManager.getCurrent().uid;
    }

    public VKAccount getAccount() {
        return VKAccountManager.getCurrent();
    }

    /**
     * True only when the id equals the current account's uid.
     */
    public boolean isCurrentUser(int id) {
        return getUid() == id;
    }
}
