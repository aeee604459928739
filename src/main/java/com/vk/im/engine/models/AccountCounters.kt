package com.vk.im.engine.models

/** The account's counters: dialogs with unread messages, and pending message requests. */
data class AccountCounters(val unreadCount: Int, val requestsCount: Int)
