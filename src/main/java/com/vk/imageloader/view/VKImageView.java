package com.vk.imageloader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dalsaza.lite.utils.L;
import com.vk.imageloader.ImageSize;

import java.io.InputStream;

/** An image view that loads its image from a uri (asset:///path) and may keep an aspect ratio (width / height). */
public class VKImageView extends ImageView {
    private float aspectRatio;

    public VKImageView(Context context) {
        super(context);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() / aspectRatio));
    }

    public void load(String uri, ImageSize size) {
        try (InputStream in = getContext().getAssets().open(uri.substring("asset:///".length()))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            float scale = Math.min(1f, (float) size.px / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            setImageBitmap(Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true));
        } catch (Exception e) {
            L.e("image", uri, e);
            setImageDrawable(null);
        }
    }
}
