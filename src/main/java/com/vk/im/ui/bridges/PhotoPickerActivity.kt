package com.vk.im.ui.bridges

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import java.io.File

/** Takes a photo with the camera ("camera") or picks one in the gallery; gives it back as "output" (a Uri) or "file" (a path). */
class PhotoPickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pick = if (intent.getBooleanExtra("camera", false)) Intent(MediaStore.ACTION_IMAGE_CAPTURE) else Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        // Only on first creation: after a recreation the pick is already running, and starting it
        // again would open a second picker.
        if (savedInstanceState == null) startActivityForResult(pick, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A camera shot may come back only as a Bitmap in the "data" extra, so "output" can be
        // null.
        val out = Intent().putExtra("output", data?.data)
        (data?.extras?.get("data") as? Bitmap)?.let { shot ->
            val file = File(cacheDir, "camera.jpg")
            // Each shot overwrites the same cache file, at JPEG quality 90.
            file.outputStream().use { shot.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            out.putExtra("file", file.path)
        }
        // The picker's result code is passed on, so a cancel reaches the caller as a cancel.
        setResult(resultCode, out)
        finish()
    }
}
