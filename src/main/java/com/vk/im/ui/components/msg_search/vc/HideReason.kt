/*
 * Two reasons a view gets hidden: going back, or the bottom bar.
 */
package com.vk.im.ui.components.msg_search.vc

enum class HideReason { BACK, BOTTOM_BAR }
