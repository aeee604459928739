package com.vk.bridges;

import com.dalsaza.lite.auth.VKAccount;
import com.dalsaza.lite.auth.VKAccountManager;

/** The signed-in account, for code outside the app's own packages. */
public class AuthBridge3 {
    private static final AuthBridge3 instance = new AuthBridge3();

    public static AuthBridge3 get() {
        return instance;
    }

    public int getUid() {
        return VKAccountManager.getCurrent().uid;
    }

    public static AuthBridge3 getInstance() {
        return instance;
    }

    public VKAccount getAccount() {
        return VKAccountManager.getCurrent();
    }

    public boolean isCurrentUser(int id) {
        return getUid() == id;
    }
}
