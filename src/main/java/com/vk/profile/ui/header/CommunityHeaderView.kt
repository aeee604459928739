/*
 * Lays a community profile's header out as one vertical column and adds it to the frame. A cover
 * frame 160 dp high is added only when the profile JSON's "cover" int is non-zero. Setting
 * groupCover is what makes the base's hasParallax true, and overlay and profileName are left in
 * the base's fields for other code to use. The description flag adds a padded activity line under
 * the name and wraps the column in one more FrameLayout.
 */
package com.vk.profile.ui.header

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.vk.core.util.Screen
import com.vk.profile.utils.CommunityExt

/**
 * A community's header: its cover if it has one, the name, and a join button for a viewer who may join. The
 * description header adds the activity line, and holds it all in one more frame.
 */
open class CommunityHeaderView(context: Context, profile: ExtendedCommunityProfile, listener: View.OnClickListener, description: Boolean = false) :
    BaseHeaderView(context) {
    class DescriptionHeader(context: Context, profile: ExtendedCommunityProfile, listener: View.OnClickListener) :
        CommunityHeaderView(context, profile, listener, true)

    init {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        /**
         * optInt gives 0 for a missing or non-numeric "cover", so such a profile gets no cover,
         * groupCover stays null and hasParallax stays false.
         */
        if (profile.json.optInt("cover") != 0) {
            val cover = FrameLayout(context)
            cover.setBackgroundResource(R.color.profile_cover)
            overlay = View(context)
            overlay!!.setBackgroundColor(Color.WHITE)
            // -1 by -1 is MATCH_PARENT both ways, so the white overlay fills the whole cover.
            cover.addView(overlay, -1, -1)
            column.addView(cover, -1, Screen.dp(160))
            groupCover = cover
        }
        val name = TextView(context)
        name.text = profile.profile.fullName
        name.textSize = 20f
        profileName = name
        column.addView(LinearLayout(context).apply { setPadding(Screen.dp(16), Screen.dp(12), 0, 0); addView(name) })
        if (description) column.addView(TextView(context).apply { id = R.id.description; text = profile.json.optString("activity"); setPadding(Screen.dp(16), 0, 0, 0) })
        val relation = profile.relationStatus
        /**
         * Relation 5 is what CommunityExt.hasInvitation checks, so an invited viewer also gets the
         * button. A ban with a non-zero end_date does not hide it, because isBanned is true only
         * when end_date is 0.
         */
        if ((relation == 0 || relation == 5) && !profile.isDeactivated() && !CommunityExt.isBanned(profile)) column.addView(Button(context).apply {
            id = R.id.profile_join
            setText(R.string.profile_join)
            // The caller's listener gets the click and can tell this button apart by its id,
            // R.id.profile_join.
            setOnClickListener(listener)
        })
        addView(if (description) FrameLayout(context).apply { addView(column) } else column)
    }
}
