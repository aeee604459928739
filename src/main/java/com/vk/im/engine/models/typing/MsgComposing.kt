package com.vk.im.engine.models.typing

/** A member typing a message in a dialog. */
class MsgComposing(val memberId: Int)
