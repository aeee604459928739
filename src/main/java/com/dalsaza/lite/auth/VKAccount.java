package com.dalsaza.lite.auth;

/** The signed-in user: id and access token. */
public class VKAccount {
    public final int uid;
    public final String token;

    /**
     * masksAllowed starts true; sign-in may turn it off afterwards.
     */
    public VKAccount(int uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public int getUid() {
        return uid;
    }

    /** Whether the account may use camera masks (sign-in tells). */
    public boolean masksAllowed = true;

    public boolean isMasksAllowed() {
        return masksAllowed;
    }
}
