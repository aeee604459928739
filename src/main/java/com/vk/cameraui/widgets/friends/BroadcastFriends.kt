package com.vk.cameraui.widgets.friends

import com.dalsaza.lite.UserProfile
import io.reactivex.Observable

/** The live broadcast widget that shows who is here: a few profiles and how many there are in all. */
interface BroadcastFriends {
    interface View {
        /**
         * total is the full count, while friends holds only the few shown.
         */
        fun showFriends(friends: List<UserProfile>, total: Int, isGroup: Boolean)
    }

    interface Presenter {
        val view: View
        /** The broadcast's owner: a user, or a community as a negative id. */
        var ownerId: Int

        fun observeFriends(): Observable<List<UserProfile>>
    }
}
