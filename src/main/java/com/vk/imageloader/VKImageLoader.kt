package com.vk.imageloader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.LruCache
import com.facebook.imagepipeline.request.Postprocessor
import com.vk.api.base.ApiRequest
import io.reactivex.Observable
import okhttp3.Request
import java.io.IOException

/** Loads images over HTTP; the plain ones stay in a memory cache by their URL. */
object VKImageLoader {
    /**
     * Holds at most 32 bitmaps, counted by entry, not by bytes.
     */
    private val cache = LruCache<String, Bitmap>(32)

    fun isCached(url: String) = cache.get(url) != null

    fun getCachedBitmap(url: String): Bitmap? = cache.get(url)

    /**
     * fromCallable runs the blocking fetch on whatever scheduler subscribes.
     */
    fun loadBitmap(uri: Uri): Observable<Bitmap> = Observable.fromCallable { fetch(uri).also { cache.put(uri.toString(), it) } }

    /** Loads it and runs the postprocessor on a copy (not cached). */
    fun loadProcessedBitmap(uri: Uri, postprocessor: Postprocessor): Observable<Bitmap> =
        Observable.fromCallable { fetch(uri).copy(Bitmap.Config.ARGB_8888, true).also { postprocessor.process(it) } }

    private fun fetch(uri: Uri): Bitmap = ApiRequest.CLIENT.newCall(Request.Builder().url(uri.toString()).build()).execute().use {
        // decodeStream gives null for bytes it can't decode. That becomes an IOException for the
        // subscriber.
        BitmapFactory.decodeStream(it.body()!!.byteStream()) ?: throw IOException("No image at $uri")
    }
}
