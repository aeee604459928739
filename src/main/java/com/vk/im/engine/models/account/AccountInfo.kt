package com.vk.im.engine.models.account

/** The signed-in account: its user id and name. */
data class AccountInfo(val id: Int, val name: String)
