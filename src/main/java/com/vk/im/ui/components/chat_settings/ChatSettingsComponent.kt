/*
 * Drives a chat settings screen from the API. load fetches messages.getChat on the engine's
 * scheduler and, back on the main thread, stores the title, photo, profiles and members, then
 * calls render. Each edit (invite, title, photo removal, kick) goes through change, which runs its
 * API calls in order, ends its progress dialog and reloads; a photo change goes through an upload
 * task instead. The text watcher and render keep query and the action mode in step with the loaded
 * title. Nothing is shown until createView has run, and the host's callback opens the pickers and
 * the action mode.
 */
package com.vk.im.ui.components.chat_settings

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.*
import com.dalsaza.lite.upload.UploadUtils
import com.dalsaza.lite.upload.tasks.ChatPhotoUploadTask
import com.vk.core.util.RxUtil
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.ImApiCallCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.*
import com.vk.im.engine.models.dialogs.*
import com.vk.im.ui.R
import com.vk.im.ui.bridges.ImUiBridge
import com.vk.im.ui.components.common.AvatarAction
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.viewcontrollers.popup.*
import com.vk.imageloader.view.VKImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.json.JSONObject

/**
 * A chat's settings (messages.getChat): its title, edited in place and saved by the screen's action mode, its photo
 * (from the gallery or the camera, or deleted) and its members (invited, or removed), each change with its progress.
 */
class ChatSettingsComponent(private val context: Context, private val imEngine: ImEngine, bridge: ImUiBridge, dialogId: Int) {
    /**
     * Chat dialog ids are offset by 2000000000, so dialog 2000000005 is chat 5 at the API.
     */
    private val chatId = dialogId - 2000000000
    private val dialogs = DelegateDialogs(context, PopupScheduler())
    private var callback: ChatSettingsComponentCallback? = null
    private var view: View? = null
    private var title: String? = null
    private var photo: String? = null
    private var members = DialogMembersList(emptyList())
    private var profiles = ProfilesSimpleInfo()
    /** The title being typed, null while it is the chat's. */
    private var query: String? = null
    /**
     * load and work are kept apart so that reloading never cancels an edit in flight; onStop drops
     * only load, while onDestroy drops work and the upload.
     */
    private var load: Disposable? = null
    private var work: Disposable? = null
    private var upload: ChatPhotoUploadTask? = null

    fun setCallback(callback: ChatSettingsComponentCallback?) {
        this.callback = callback
    }

    fun setDialog(dialog: DialogExt) {
        title = dialog.dialog.title
    }

    fun createView(context: Context, parent: ViewGroup?, state: Bundle?): View {
        val v = LayoutInflater.from(context).inflate(R.layout.vkim_chat_settings, parent, false)
        view = v
        v.findViewById<EditText>(R.id.vkim_cs_title).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Text equal to the loaded title counts as no edit, so query becomes null and the
                // action mode closes; any other text, even empty, opens it.
                val typed = s.toString().takeIf { it != title }
                query = typed
                if (typed != null) callback?.startActionMode(typed) else callback?.finishActionMode()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        v.findViewById<View>(R.id.vkim_cs_photo).setOnClickListener { avatarActions() }
        v.findViewById<View>(R.id.vkim_cs_invite).setOnClickListener { callback?.pickMembersToInvite(members) }
        return v
    }

    /** Shows its texts again from the new configuration's resources. */
    fun onConfigurationChanged(config: Configuration) = render()

    fun onSaveInstanceState(outState: Bundle) = outState.putString("vkim_cs_query", query)

    fun onRestoreInstanceState(state: Bundle?) {
        // Without a saved query, the one already held is kept.
        query = state?.getString("vkim_cs_query") ?: query
        render()
    }

    fun onStart() = load()

    fun onStop() {
        load?.dispose()
    }

    fun onDestroyView() {
        dialogs.dismissAll()
        view = null
    }

    fun onDestroy() {
        work?.dispose()
        upload?.cancel()
    }

    /** Invites those that are not members yet. */
    fun inviteMembers(list: List<Member>) {
        // Current members' ids; users already in the chat are filtered out, so inviting 3 users of
        // whom 1 is a member sends 2 addChatUser calls. An empty result still runs change, which
        // ends the progress and reloads.
        val ids = members.map { it.id }
        dialogs.showInviteProgress(::cancel, true)
        change(list.filter { it.id !in ids }.map { ImApiCallCmd("messages.addChatUser", "chat_id", chatId, "user_id", it.id) }) {
            dialogs.dismissInviteProgress()
        }
    }

    /** Uploads the photo (a path or a Uri) and makes it the chat's. */
    fun changePhoto(path: String) {
        val task = ChatPhotoUploadTask(chatId, path)
        // Kept so onDestroy can cancel it; only the most recently started task is held.
        upload = task
        dialogs.showAvatarActionProgressFor(AvatarAction.CHANGE_BY_GALLERY, task::cancel, true)
        UploadUtils.start(task, object : UploadUtils.Callback<Uri> {
            override fun onDone(result: Uri) {
                dialogs.dismissAvatarProgress()
                // A successful upload reloads the chat so the new photo shows.
                load()
            }

            override fun onError(error: Exception) {
                dialogs.dismissAvatarProgress()
                NotifyIdUtils.showError(error)
            }
        })
    }

    /** The action mode's action: saves the typed title. */
    fun saveTitle(query: String) {
        dialogs.showTitleChangeProgress(::cancel, true)
        change(listOf(ImApiCallCmd("messages.editChat", "chat_id", chatId, "title", query))) { dialogs.dismissTitleChangeProgress() }
    }

    /**
     * Remove is offered only while the chat has a photo; otherwise listOfNotNull drops the null.
     */
    private fun avatarActions() = dialogs.showAvatarActions(listOfNotNull(AvatarAction.CHANGE_BY_GALLERY, AvatarAction.CHANGE_BY_CAMERA,
        AvatarAction.REMOVE.takeIf { photo != null })) {
        when (it) {
            AvatarAction.CHANGE_BY_GALLERY -> callback?.pickPhotoFromGallery()
            AvatarAction.CHANGE_BY_CAMERA -> callback?.pickPhotoFromCamera()
            // Removal waits for the user's confirmation before it shows progress and calls the
            // API.
            AvatarAction.REMOVE -> dialogs.showAvatarRemoveSubmit {
                dialogs.showAvatarActionProgressFor(AvatarAction.REMOVE, ::cancel, true)
                change(listOf(ImApiCallCmd("messages.deleteChatPhoto", "chat_id", chatId))) { dialogs.dismissAvatarProgress() }
            }
        }
    }

    private fun kick(member: DialogMember) {
        dialogs.showKickProgress(::cancel, true)
        change(listOf(ImApiCallCmd("messages.removeChatUser", "chat_id", chatId, "member_id", member.id))) { dialogs.dismissKickProgress() }
    }

    /** Makes the changes at the API, then (done, the progress ends) shows the chat as it is now, or the error. */
    private fun change(calls: List<ImApiCallCmd>, done: () -> Unit) {
        // The calls run in list order on the engine scheduler; doFinally ends the progress whether
        // the work succeeds, fails or is disposed, and only success reloads.
        work = RxUtil.toSingle { calls.forEach { imEngine.submitWithCancelReturn(this, it) } }.subscribeOn(ImExecutors.scheduler)
            .observeOn(AndroidSchedulers.mainThread()).doFinally { done() }.subscribe({ load() }, NotifyIdUtils::showError)
    }

    /**
     * The progress dialogs use this as their cancel action; disposing work triggers its doFinally,
     * so the done step still runs.
     */
    private fun cancel() {
        work?.dispose()
    }

    private fun load() {
        // Any earlier load is dropped first, so an older answer cannot overwrite a newer one.
        load?.dispose()
        load = RxUtil.toSingle { imEngine.submitWithCancelReturn(this, ImApiCallCmd("messages.getChat", "chat_id", chatId)) as JSONObject }
            .subscribeOn(ImExecutors.scheduler).observeOn(AndroidSchedulers.mainThread()).subscribe({ o ->
                val users = o.getJSONArray("users")
                title = o.getString("title")
                // A missing photo gives null, which hides the remove action and clears the image.
                photo = o.optString("photo", null)
                profiles = ProfilesSimpleInfo().apply { add(users) }
                // Every member is taken as a user, built from the ids in the users array.
                members = DialogMembersList((0 until users.length()).map { DialogMember(Member(MemberType.USER, users.getJSONObject(it).getInt("id"))) })
                render()
            }, NotifyIdUtils::showError)
    }

    private fun render() {
        // There is nothing to show before createView or after onDestroyView.
        val v = view ?: return
        // A typed title that now equals the loaded one is no longer an edit.
        if (query == title) query = null
        val edit = v.findViewById<EditText>(R.id.vkim_cs_title)
        val shown = query ?: title.orEmpty()
        // setText is skipped when the text already matches, because it would fire the text watcher
        // again.
        if (edit.text.toString() != shown) edit.setText(shown)
        if (query == null) callback?.finishActionMode()
        val image = v.findViewById<VKImageView>(R.id.vkim_cs_photo)
        photo?.let { image.load(it) } ?: image.setImageDrawable(null)
        v.findViewById<TextView>(R.id.vkim_cs_count).text = context.getString(R.string.vkim_chat_settings_members, members.size)
        val list = v.findViewById<LinearLayout>(R.id.vkim_cs_members)
        // Rows are rebuilt from scratch on each render, each with a name from profiles (blank if
        // unknown) and a kick button.
        list.removeAllViews()
        for (m in members) {
            val row = LinearLayout(context)
            row.addView(TextView(context).apply { text = profiles.names[m.id] }, LinearLayout.LayoutParams(0, -2, 1f))
            row.addView(Button(context).apply {
                setText(R.string.vkim_chat_settings_kick)
                setOnClickListener { kick(m) }
            })
            list.addView(row)
        }
    }
}
