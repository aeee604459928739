package com.vk.bridges;

/** The auth bridge the app's code reaches. */
public class AuthBridgeHolder {
    public static AuthBridge3 get() {
        return AuthBridge3.get();
    }
}
