package com.vk.newsfeed.posting

import android.content.Context
import android.content.Intent
import com.dalsaza.lite.TabletDialogActivity
import com.vk.core.util.Screen
import com.vk.navigation.Navigator
import org.json.JSONObject

/** Opens the post editor (as a dialog on tablets); edit(post) opens it on a post to change, as the API gives it. */
class PostingNavigator : Navigator(PostingFragment::class.java) {
    /**
     * Stored as JSON text; the presenter parses it back from the argument "post".
     */
    fun edit(post: JSONObject) = apply { args.putString("post", post.toString()) }

    /**
     * On tablets the same intent opens a dialog activity instead of the full screen.
     */
    override fun getIntent(context: Context): Intent = super.getIntent(context).apply { if (Screen.isTablet(context)) setClass(context, TabletDialogActivity::class.java) }
}
