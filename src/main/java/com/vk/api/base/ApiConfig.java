package com.vk.api.base;

/**
 * Where the API lives. The host is a setting: the start (or a test) sets it before the first request.
 */
public class ApiConfig {
    /** Base URL ending with a slash, e.g. http://127.0.0.1:8080/ ; requests go to baseUrl + "method/" + name. */
    public static volatile String baseUrl;
    /** Whether to log the answers of upload servers. */
    public static volatile boolean debug;
}
