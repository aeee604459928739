package com.vk.im.engine.models

import org.json.JSONArray

/** The names of the users a list of dialogs or messages names, by id. */
class ProfilesSimpleInfo {
    val names = HashMap<Int, String>()

    /** Adds the users of an API answer ({id, first_name, last_name}). */
    fun add(users: JSONArray?) {
        // A null array adds nothing. A repeated id keeps the last name.
        for (i in 0 until (users?.length() ?: 0)) users!!.getJSONObject(i).let {
            // Missing parts become empty strings; with both missing the name is " ".
            names[it.getInt("id")] = it.optString("first_name") + " " + it.optString("last_name")
        }
    }
}
