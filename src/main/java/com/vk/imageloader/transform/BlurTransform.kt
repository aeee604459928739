package com.vk.imageloader.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

/** Blurs a loaded image (a box blur of that radius, across then down) and tints it half way to the colour. */
class BlurTransform(private val radius: Int, private val color: Int) {
    fun process(src: Bitmap): Bitmap {
        val w = src.width
        val h = src.height
        val px = IntArray(w * h)
        src.getPixels(px, 0, w, 0, 0, w, h)
        // Rows first (h lines of w pixels, step 1), then columns (w lines of h pixels, step w).
        blur(px, h, w, w, 1)
        blur(px, w, h, 1, w)
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(px, 0, w, 0, 0, w, h) }
        Canvas(out).drawColor(Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)))
        return out
    }

    /** Averages each pixel of each line (lines apart by lineStep, pixels by step) with its neighbours. */
    private fun blur(px: IntArray, lines: Int, length: Int, lineStep: Int, step: Int) {
        val line = IntArray(length)
        for (l in 0 until lines) {
            // The line is copied first so the averages read unblurred values, not ones already
            // written back.
            for (i in 0 until length) line[i] = px[l * lineStep + i * step]
            for (i in 0 until length) {
                val from = maxOf(0, i - radius)
                // Edges average fewer pixels. With radius 2, i = 0 averages 3 of them.
                val to = minOf(length - 1, i + radius)
                val sum = IntArray(4)
                for (j in from..to) for (c in 0..3) sum[c] += line[j] ushr (c * 8) and 255
                // Each of the four channels, alpha included, is averaged on its own.
                px[l * lineStep + i * step] = (0..3).sumOf { sum[it] / (to - from + 1) shl (it * 8) }
            }
        }
    }
}
