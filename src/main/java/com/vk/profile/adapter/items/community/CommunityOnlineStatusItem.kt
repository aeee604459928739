/*
 * Builds a vertical block holding the status text in a fixed colour and the shared info row
 * layout, then a 1 dp divider unless it is hidden, with bottom padding that defaults to 8 dp.
 */
package com.vk.profile.adapter.items.community

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dalsaza.lite.R
import com.vk.core.util.Screen
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.items.OverviewInfoItem

/** When the community is online, over a divider. */
class CommunityOnlineStatusItem(private val text: String) : BaseInfoItem() {
    /**
     * Both settings are read only in createView, so they must be changed before the view is made.
     */
    private var divider = true
    private var bottom = Screen.dp(8)

    fun setDividerVisible(visible: Boolean) {
        divider = visible
    }

    fun setBottomSpacing(px: Int) {
        bottom = px
    }

    override fun getViewType() = -37

    override fun createView(parent: ViewGroup) = LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(0, 0, 0, bottom)
        addView(OverviewInfoItem(OverviewInfoItem.DrawableIcon(0), text, 0xff4bb34b.toInt(), null, R.layout.profile_info_row).createView(this))
        if (divider) addView(View(context).apply { id = R.id.divider; setBackgroundColor(0x1f000000) }, -1, Screen.dp(1))
    }
}
