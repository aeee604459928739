package com.vk.im.engine.models

/** The users and communities a list of dialogs or messages names (none are loaded yet). */
class ProfilesSimpleInfo
