package com.vk.im.engine.models;

/** Which way from a message history is read: older or newer messages. */
public enum Direction {
    /**
     * BEFORE is MsgHistoryGetArgs's default direction.
     */
    BEFORE, AFTER
}
