package com.vk.imageloader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalsaza.lite.ViewUtils;
import com.dalsaza.lite.utils.L;

import java.io.InputStream;
import java.net.URL;

/** An ImageView that shows the image at a URL, fetched and decoded in the background. */
public class VKImageView extends ImageView {
    private String url;

    public VKImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(final String url) {
        this.url = url;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // A view bound to another image meanwhile keeps that one.
                ViewUtils.runOnUiThread(() -> {
                    if (url.equals(this.url)) setImageBitmap(bitmap);
                });
            } catch (Exception e) {
                L.e("image load failed", url, e);
            }
        });
    }
}
