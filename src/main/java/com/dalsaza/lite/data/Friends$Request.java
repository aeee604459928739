package com.dalsaza.lite.data;

/** The kinds of friend requests whose counts Friends reports: incoming, outgoing and suggested friends. */
public enum Friends$Request {
    IN, OUT, SUGGEST
}
