package com.vk.profile.ui.header

import android.content.Context

/** The old header's type: its description header is one the toolbar's effects treat apart. */
class CommunityHeaderViewOld {
    /**
     * No subclass here; CommunityHeaderView.DescriptionHeader is a separate type from this one.
     */
    abstract class DescriptionHeader(context: Context) : BaseHeaderView(context)
}
