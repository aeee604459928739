package com.vk.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.widget.Toast

/** Runtime permissions: runs what needs them once they are granted, asking the user (request 38919) when not yet. */
object PermissionHelper {
    /**
     * Only one request waits at a time; a new one replaces the earlier callback and denied text.
     */
    private var waiting: (() -> Unit)? = null
    private var deniedRes = 0

    /** The camera's. */
    fun getCameraPermissions() = arrayOf(Manifest.permission.CAMERA)

    /** The gallery's (the device's photos). */
    fun getStoragePermissions() = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /** Runs onGranted now if the app holds perms (true), else asks for them; the activity hands the answer to onResult. */
    fun runWithPermissions(activity: Activity, perms: Array<String>, rationaleRes: Int, deniedRes: Int, onGranted: () -> Unit): Boolean {
        if (perms.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            onGranted()
            return true
        }
        // The rationale toast shows before the system dialog, only when the system says one is
        // due.
        if (perms.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) Toast.makeText(activity, rationaleRes, Toast.LENGTH_LONG).show()
        waiting = onGranted
        this.deniedRes = deniedRes
        ActivityCompat.requestPermissions(activity, perms, 38919)
        return false
    }

    /** The user's answer: what waited runs if all were granted, else deniedRes tells why nothing happens. */
    fun onResult(activity: Activity, requestCode: Int, results: IntArray) {
        if (requestCode != 38919) return
        val run = waiting
        // Cleared before running, so a repeated result cannot run it twice.
        waiting = null
        // An empty result, as from a cancelled request, counts as denied.
        if (results.isNotEmpty() && results.all { it == PackageManager.PERMISSION_GRANTED }) run?.invoke()
        else Toast.makeText(activity, deniedRes, Toast.LENGTH_LONG).show()
    }
}
