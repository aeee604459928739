package com.vk.profile.adapter.items.community

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.core.util.Screen
import com.vk.profile.adapter.BaseInfoItem

/** When the community is online, over a divider. */
class CommunityOnlineStatusItem(private val text: String) : BaseInfoItem() {
    private var divider = true
    private var bottom = Screen.dp(8)

    fun setDividerVisible(visible: Boolean) {
        divider = visible
    }

    fun setBottomSpacing(px: Int) {
        bottom = px
    }

    override fun getViewType() = -37

    override fun createView(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.profile_online_status, parent, false)
        view.findViewById<TextView>(R.id.text)!!.text = text
        view.findViewById<View>(R.id.divider)!!.visibility = if (divider) View.VISIBLE else View.GONE
        view.setPadding(0, 0, 0, bottom)
        return view
    }
}
