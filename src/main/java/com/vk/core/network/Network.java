package com.vk.core.network;

import android.os.Build;

import com.vk.api.base.ApiRequest;

import okhttp3.OkHttpClient;

/** The app's HTTP client (the one API requests use) and the User-Agent it names itself with. */
public class Network {
    public interface UserAgentProvider {
        String getUserAgent();
    }

    public static final Network instance = new Network();
    /**
     * Built on each call, from the OS release and the device model.
     */
    private final UserAgentProvider userAgent = () -> "DalsazaLite (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";

    public UserAgentProvider getUserAgentProvider() {
        return userAgent;
    }

    public static OkHttpClient getClient() {
        // The same client as ApiRequest, so both share one connection pool and its settings.
        return ApiRequest.CLIENT;
    }
}
