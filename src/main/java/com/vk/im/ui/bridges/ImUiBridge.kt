package com.vk.im.ui.bridges

import android.content.Intent
import com.dalsaza.lite.fragments.f.FriendsFragment
import com.vk.im.ui.fragments.ChatFragment
import com.vk.navigation.ActivityLauncher

/**
 * Java callers reach the bridge through get(), which JvmStatic makes static.
 */
object ImUiBridgeProvider {
    @JvmStatic
    fun get() = ImUiBridge
}

/** The app's screens the messages screens open: the user picker, the dialogs' ones, the photo picker. */
object ImUiBridge {
    fun users() = UsersBridge

    fun dialogs() = DialogsBridge

    fun photos() = PhotosBridge
}

object DialogsBridge {
    /** The builder that opens a chat. */
    fun chatBuilder() = ChatFragment.Builder()
}

object UsersBridge {
    /** The friends picker, with the checked ones first checked; it returns "ids" (or, with profiles, "result"). */
    fun pickUsers(launcher: ActivityLauncher, multi: Boolean, profiles: Boolean, requestCode: Int, title: String?, checked: List<Int>) {
        // The checked ids are passed as an int array; an empty list checks nobody.
        val b = FriendsFragment.FriendsBuilder().setPreselected(checked.toIntArray())
        if (multi) b.setMultiSelect()
        if (profiles) b.setReturnProfiles()
        if (title != null) b.setTitle(title)
        b.openForResult(launcher.fragment, requestCode)
    }
}

object PhotosBridge {
    /** From the camera. */
    fun pickFromCamera(launcher: ActivityLauncher, requestCode: Int) = pick(launcher, requestCode, true)

    /** From the gallery. */
    fun pickFromGallery(launcher: ActivityLauncher, requestCode: Int) = pick(launcher, requestCode, false)

    /**
     * PhotoPickerActivity reads "camera" to choose between the camera and the gallery.
     */
    private fun pick(launcher: ActivityLauncher, requestCode: Int, camera: Boolean) =
        launcher.start(Intent(launcher.fragment.activity, PhotoPickerActivity::class.java).putExtra("camera", camera), requestCode)
}
