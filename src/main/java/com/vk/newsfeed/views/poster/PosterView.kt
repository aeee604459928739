package com.vk.newsfeed.views.poster

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/** A poster: its image layer drawn at the view's size. */
class PosterView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val layer = PosterParallaxImageLayer(this, 1.2f)

    /**
     * The layer is sized to the view every time the view's size changes.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = layer.setSize(w, h)

    override fun onDraw(canvas: Canvas) = layer.draw(canvas)
}
