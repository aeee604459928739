package com.vk.attachpicker.b;

/**
 * T is the type of args, which NotificationCenter always passes as null.
 */
public interface NotificationListener<T> {
    void onNotification(int id, int account, T args);
}
