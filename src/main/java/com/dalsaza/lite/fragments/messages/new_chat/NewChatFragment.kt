/*
 * Builds a vertical form in code with a title field and a Create button. A tap calls
 * messages.createChat with the ids joined by commas and the typed title. The blocking engine call
 * runs on the IM scheduler, and back on the main thread the new chat opens and the host activity
 * finishes with RESULT_OK. Failures go to NotifyIdUtils.showError.
 */
package com.dalsaza.lite.fragments.messages.new_chat

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.dalsaza.lite.R
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.RxUtil
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.commands.ImApiCallCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.fragments.ChatFragment
import com.vk.navigation.Navigator
import io.reactivex.android.schedulers.AndroidSchedulers

/** A new group chat with the users "ids": its title is typed here; Create makes it at the API, opens it and ends with OK. */
class NewChatFragment : FragmentImpl() {
    class NewChatBuilder : Navigator(NewChatFragment::class.java) {
        /**
         * Copies the ids into an ArrayList, the list type the Bundle stores Integer lists as,
         * under the "ids" key that the click handler reads.
         */
        fun setIds(ids: List<Int>) = apply { args.putIntegerArrayList("ids", ArrayList(ids)) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = LinearLayout(activity).apply {
        // Shadows the layout's own activity lookup with a non-null reference, and it throws if the
        // fragment has no activity when its view is created.
        val activity = activity!!
        orientation = LinearLayout.VERTICAL
        val title = EditText(activity).apply { setHint(R.string.new_chat_title) }
        addView(title)
        addView(Button(activity).apply {
            setText(R.string.new_chat_create)
            setOnClickListener {
                // Both !! require the fragment to be opened through NewChatBuilder.setIds. For
                // example, ids 1, 5 and 9 are sent as "1,5,9".
                val cmd = ImApiCallCmd("messages.createChat", "user_ids", arguments!!.getIntegerArrayList("ids")!!.joinToString(","), "title", title.text)
                RxUtil.toSingle { ImEngineHolder.get().submitWithCancelReturn(this, cmd) as Int }.subscribeOn(ImExecutors.scheduler)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({
                        // The returned number plus 2000000000 is the dialog id that gets opened,
                        // so a result of 7 opens dialog 2000000007.
                        ChatFragment.Builder().setDialogId(2000000000 + it).setEntryPoint("create_conversation").open(activity)
                        // The chat is opened first, then the caller gets RESULT_OK and this
                        // activity closes.
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    }, NotifyIdUtils::showError)
            }
        })
    }
}
