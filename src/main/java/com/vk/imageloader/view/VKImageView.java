package com.vk.imageloader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalsaza.lite.ViewUtils;
import com.dalsaza.lite.utils.L;
import com.vk.imageloader.ImageSize;
import com.vk.imageloader.transform.BlurTransform;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that shows the image at a URL, fetched and decoded in the background, or an app asset
 * (asset:///path) at a given size; it may keep an aspect ratio (width / height).
 */
public class VKImageView extends ImageView {
    private String url;
    /**
     * 0 or less keeps no ratio.
     */
    private float aspectRatio;
    private BlurTransform postprocessor;

    public VKImageView(Context context) {
        super(context);
    }

    public VKImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(final String url) {
        this.url = url;
        // Fetch and decode run off the main thread, and the bitmap is set on the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap decoded = BitmapFactory.decodeStream(in);
                // postprocessor is read when the decode finishes, so a setPostprocessor call made
                // during the load still applies.
                Bitmap bitmap = postprocessor == null ? decoded : postprocessor.process(decoded);
                // A view bound to another image meanwhile keeps that one.
                ViewUtils.runOnUiThread(() -> {
                    if (url.equals(this.url)) setImageBitmap(bitmap);
                });
            } catch (Exception e) {
                // Failures are only logged. The view keeps what it showed.
                L.e("image load failed", url, e);
            }
        });
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows width. For example, width 300 with ratio 1.5 gives 200.
        if (aspectRatio > 0) setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() / aspectRatio));
    }

    public void load(String uri, ImageSize size) {
        try (InputStream in = getContext().getAssets().open(uri.substring("asset:///".length()))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The scale never goes above 1. For example, 512x256 at 128 px gives 0.25, so 128x64.
            float scale = Math.min(1f, (float) size.px / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            setImageBitmap(Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true));
        } catch (Exception e) {
            L.e("image", uri, e);
            // Any failure leaves the view empty.
            setImageDrawable(null);
        }
    }

    /** What the images loaded from now on pass through before they show. */
    public void setPostprocessor(BlurTransform postprocessor) {
        this.postprocessor = postprocessor;
    }

    /** Shows no image; a load still running keeps away. */
    public void clear() {
        // A null url fails the check of any load still running.
        url = null;
        setImageDrawable(null);
    }
}
