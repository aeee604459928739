package com.vk.im.engine.models;

/** Where a command takes its data: the local cache only, or the API (storing what it gets). */
public enum Source {
    /**
     * CACHE is MsgHistoryGetArgs's default source.
     */
    CACHE, NETWORK
}
