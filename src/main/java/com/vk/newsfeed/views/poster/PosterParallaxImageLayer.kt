/*
 * Draws a poster image into a host view with center-crop scaling, an extra zoom around the canvas
 * center and a parallax shift. setImage can show a blurred preview first, then a full-size image;
 * each is taken from the loader cache if present, otherwise fetched on io and delivered on the
 * main thread. setSize with a non-zero width must come before any matrix is built, and setOffset
 * then shifts the drawing within the margin the zoom creates. After prepareTransition, a new image
 * cross-fades over the previous one.
 */
package com.vk.newsfeed.views.poster

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.view.View
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.vk.core.common.findPreviewSize
import com.vk.core.util.RxUtil
import com.vk.core.util.Screen
import com.vk.dto.common.Image
import com.vk.imageloader.VKImageLoader
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PosterParallaxImageLayer(
        private val view: View,
        private val scale: Float
) {
    /**
     * Center-crop transform for the current bitmap; drawMatrix is this plus the parallax
     * translation.
     */
    private val scaleMatrix = Matrix()
    private val drawMatrix = Matrix()
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
        isDither = true
    }
    private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
        isDither = true
    }
    private val blurPostprocessor = IterativeBoxBlurPostProcessor(2,1)
    /**
     * Full-size image; fallbackBitmap, the blurred preview, is drawn only while this is null.
     */
    private var loadedBitmap: Bitmap? = null
    private var fallbackBitmap: Bitmap? = null
    /**
     * Outgoing bitmap drawn under the new one during a transition, cleared when the fade-in ends.
     */
    private var previousBitmap: Bitmap? = null
    private var fullDisposable: Disposable? = null
    private var thumbnailDisposable: Disposable? = null
    /**
     * Largest parallax shift in pixels, set in recalculateMatrix.
     */
    private var offsetX = 0
    private var offsetY = 0
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Set by prepareTransition and never reset in this class.
     */
    private var transitionActive = false
    private var translateX = 0f
    private var translateY = 0f

    private fun currentBitmap(): Bitmap? {
        return loadedBitmap ?: fallbackBitmap
    }

    private fun recalculateMatrix() {
        val bitmap = currentBitmap() ?: return

        if(viewWidth == 0) {
            return
        }

        scaleMatrix.reset()

        // The larger ratio makes the bitmap cover the view: a 1000x500 bitmap in a 500x500 view
        // gives max(0.5, 1.0) = 1.0, then the x translation (500 - 1000) / 2 = -250 centers it.
        val scale = Math.max(viewWidth.toFloat() / bitmap.width, viewHeight.toFloat() / bitmap.height)

        scaleMatrix.setScale(scale, scale)
        scaleMatrix.postTranslate((viewWidth - bitmap.width * scale) / 2, (viewHeight - bitmap.height * scale) / 2)

        drawMatrix.set(scaleMatrix)
        drawMatrix.postTranslate(translateX, translateY)

        // 80% of the margin the draw-time zoom adds per side; width 1000 and scale 1.2 give 1000 *
        // 0.2 / 2 * 0.8 = 80 px.
        offsetX = (viewWidth * (this.scale - 1) / 2 * 0.8f).toInt()
        offsetY = (viewHeight * (this.scale - 1) / 2 * 0.8f).toInt()

        // Paint alpha is 0 after prepareTransition or saveTransitionBitmap, so the fade-in starts
        // once a full image is present.
        if(bitmapPaint.alpha == 0 && loadedBitmap != null) {
            startFadeIn()
        }
    }

    private fun startFadeIn() {
        ValueAnimator.ofInt(0, 255).apply {
            duration = 300
            addUpdateListener {
                val alpha = it.animatedValue as Int
                bitmapPaint.alpha = alpha
                // The overlay alpha is the inverse, so the old and new bitmaps add up to full
                // opacity.
                overlayPaint.alpha = 255 - alpha
                view.invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The end values are set directly so the final state does not depend on the
                    // last update frame.
                    bitmapPaint.alpha = 255
                    overlayPaint.alpha = 0
                    // Dropping the outgoing bitmap stops overlay drawing even though
                    // transitionActive stays true.
                    previousBitmap = null
                    view.invalidate()
                }
            })
        }.start()
    }

    private fun startFadeOut() {
        ValueAnimator.ofInt(255, 0).apply {
            duration = 300
            addUpdateListener {
                val alpha = it.animatedValue as Int
                overlayPaint.alpha = alpha
                view.invalidate()
            }
        }.start()
    }

    /**
     * Cancels pending loads and zeroes the shift; bitmaps are kept, and drawMatrix keeps the old
     * shift until setOffset or setSize rebuilds it.
     */
    fun release() {
        fullDisposable?.dispose()
        thumbnailDisposable?.dispose()
        fullDisposable = null
        thumbnailDisposable = null
        translateX = 0f
        translateY = 0f
    }

    fun setOffset(translationX: Float, translationY: Float) {
        // With no bitmap, the offset is dropped rather than stored.
        if(currentBitmap() == null) {
            return
        }

        // The arguments are fractions of the largest shift; 0.5 with offsetX 80 moves 40 px. The
        // view is not invalidated here.
        this.translateX = translationX * offsetX
        this.translateY = translationY * offsetY

        drawMatrix.set(scaleMatrix)
        drawMatrix.postTranslate(translateX, translateY)
    }

    fun setSize(width: Int, height: Int) {
        this.viewWidth = width
        this.viewHeight = height

        recalculateMatrix()
        view.invalidate()
    }

    fun draw(canvas: Canvas) {
        canvas.save()
        // Zooming around the center creates the margin that the parallax shift moves within.
        canvas.scale(scale, scale, canvas.width / 2f, canvas.height / 2f)

        // The old bitmap is drawn first so the new one fades in on top of it.
        if(transitionActive) {
            previousBitmap?.let {
                canvas.drawBitmap(it, drawMatrix, overlayPaint)
            }
        }

        currentBitmap()?.let {
            canvas.drawBitmap(it, drawMatrix, bitmapPaint)
        }

        canvas.restore()
    }

    /**
     * A blurred thumbnail is shown until the full-size image is loaded.
     */
    fun setImage(image: Image?, createThumbnail: Boolean, limitDimensions: Boolean, animate: Boolean) {
        // With no usable image, both bitmaps are cleared so nothing is drawn.
        if(image == null || image.sizes.isEmpty()) {
            loadedBitmap = null
            fallbackBitmap = null
            view.invalidate()
            return
        }

        // Keeps the bitmap shown now as the outgoing one before the loads below replace it.
        if(transitionActive && animate) {
            saveTransitionBitmap()
        }

        if(createThumbnail) {
            image.sizes.findPreviewSize()?.let { image ->
                thumbnailDisposable?.dispose()
                // The stale bitmaps are cleared first so that a thumbnail from an earlier image
                // is not shown, and the fade-in waits for the new full image.
                fallbackBitmap = null
                loadedBitmap = null

                // A cached preview is used at once, so it shows without waiting for a load.
                val cachedImage = if(VKImageLoader.isCached(image.url)) {
                    VKImageLoader.getCachedBitmap(image.url)
                } else null

                if(cachedImage != null) {
                    fallbackBitmap = cachedImage
                    recalculateMatrix()
                    view.invalidate()

                    thumbnailDisposable = null
                } else {
                    thumbnailDisposable = VKImageLoader.loadProcessedBitmap(Uri.parse(image.url), blurPostprocessor)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                                it?.let {
                                    fallbackBitmap = it
                                    recalculateMatrix()
                                    view.invalidate()
                                }
                            }, RxUtil.errorConsumer())
                }
            }
        }

        // The full size is chosen for the display width, with limitDimensions passed through.
        image.findSizeForWidth(Screen.getDisplayWidth(), limitDimensions)?.let { image ->
            fullDisposable?.dispose()
            loadedBitmap = null

            val cachedImage = if(VKImageLoader.isCached(image.url)) {
                VKImageLoader.getCachedBitmap(image.url)
            } else null

            if(cachedImage != null) {
                // Once the full image is set, a pending preview load is cancelled so it cannot
                // replace the shown image.
                thumbnailDisposable?.dispose()
                loadedBitmap = cachedImage
                recalculateMatrix()
                view.invalidate()

                fullDisposable = null
            } else {
                fullDisposable = VKImageLoader.loadBitmap(Uri.parse(image.url))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            it?.let {
                                thumbnailDisposable?.dispose()
                                loadedBitmap = it
                                recalculateMatrix()
                                view.invalidate()
                            }
                        }, RxUtil.errorConsumer())
            }
        }
    }

    fun prepareTransition() {
        transitionActive = true
        // Hiding the bitmap paint makes recalculateMatrix start the fade-in when the full image
        // arrives.
        bitmapPaint.alpha = 0
    }

    private fun saveTransitionBitmap() {
        previousBitmap = currentBitmap()
        bitmapPaint.alpha = 0
        overlayPaint.alpha = 255

        if(currentBitmap() != null) {
            startFadeOut()
        }
    }
}
