package com.vk.im.ui.bridges

import android.content.Intent
import com.dalsaza.lite.fragments.f.FriendsFragment
import com.vk.im.ui.fragments.ChatFragment
import com.vk.navigation.ActivityLauncher

object ImUiBridgeProvider {
    @JvmStatic
    fun a() = ImUiBridge
}

/** The app's screens the messages screens open: b() the user picker, f() the dialogs' ones, g() the photo picker. */
object ImUiBridge {
    fun b() = UsersBridge

    fun f() = DialogsBridge

    fun g() = PhotosBridge
}

object DialogsBridge {
    /** Opens a chat. */
    fun a() = ChatFragment.aq()
}

object UsersBridge {
    /** The friends picker, with the checked ones first checked; it returns "ids" (or, with profiles, "result"). */
    fun a(launcher: ActivityLauncher, multi: Boolean, profiles: Boolean, requestCode: Int, title: String?, checked: List<Int>) {
        val b = FriendsFragment.FriendsBuilder().a(checked.toIntArray())
        if (multi) b.d()
        if (profiles) b.b()
        if (title != null) b.a(title)
        b.a(launcher.fragment, requestCode)
    }
}

object PhotosBridge {
    /** From the camera. */
    fun a(launcher: ActivityLauncher, requestCode: Int) = pick(launcher, requestCode, true)

    /** From the gallery. */
    fun b(launcher: ActivityLauncher, requestCode: Int) = pick(launcher, requestCode, false)

    private fun pick(launcher: ActivityLauncher, requestCode: Int, camera: Boolean) =
        launcher.start(Intent(launcher.fragment.activity, PhotoPickerActivity::class.java).putExtra("camera", camera), requestCode)
}
