/*
 * ImageView that loads a MediaStoreEntry's picture from its file path. Photos go through two
 * passes: a bounds-only decode that records the full size, then a sampled decode sized for the
 * screen or a thumbnail. Videos use a platform thumbnail instead. imageWidth and imageHeight keep
 * the source size and feed the aspect ratio and computeDrawRect.
 */
package com.vk.attachpicker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vk.core.util.Screen;
import com.vk.mediastore.system.MediaStoreEntry;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Shows a local photo (or a video's frame), fitted in the view unless its scale type says otherwise. */
public class LocalImageView extends ImageView {
    /**
     * The last entry set; getEntry returns it.
     */
    private MediaStoreEntry entry;
    private int imageWidth;
    private int imageHeight;

    public LocalImageView(Context context) {
        super(context);
    }

    public LocalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the entry's image at screen size when full, else at thumbnail size. */
    public void setEntry(MediaStoreEntry entry, boolean full) {
        this.entry = entry;
        Bitmap bitmap;
        if (entry.isVideo) {
            // For a video, the recorded size is the thumbnail's, not the video's, and it is 0 by 0
            // when no thumbnail comes back.
            bitmap = ThumbnailUtils.createVideoThumbnail(entry.path, MediaStore.Images.Thumbnails.MINI_KIND);
            imageWidth = bitmap != null ? bitmap.getWidth() : 0;
            imageHeight = bitmap != null ? bitmap.getHeight() : 0;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            decode(entry.path, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            // The target size is the longer screen side for full images and 128 dp for thumbnails.
            int size = full ? Math.max(Screen.width(), Screen.height()) : Screen.dp(128);
            options.inJustDecodeBounds = false;
            // The sample size doubles while the next halving still leaves the longer side at or
            // above the target. With 4000 px and a target of 1000, it goes 2 (2000), then 4
            // (1000), and stops before 8 (500), so the image decodes at 1000 px.
            options.inSampleSize = 1;
            while (Math.max(imageWidth, imageHeight) / (options.inSampleSize * 2) >= size) options.inSampleSize *= 2;
            bitmap = decode(entry.path, options);
        }
        setImageBitmap(bitmap);
    }

    /**
     * An IOException on opening or reading yields null, which setImageBitmap then shows as no
     * image.
     */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public MediaStoreEntry getEntry() {
        return entry;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public float getImageAspectRatio() {
        // A zero or negative height gives 1 instead of dividing.
        return imageHeight > 0 ? (float) imageWidth / imageHeight : 1f;
    }

    public float getAspectRatio() {
        return getImageAspectRatio();
    }

    /** Where an image of that size is drawn in a view of that size, centred: fitted inside, or filling it (cropped). */
    public static RectF computeDrawRect(int viewWidth, int viewHeight, int imageWidth, int imageHeight, boolean fit) {
        // Example: a 1000×500 view and a 200×200 image give sx 5 and sy 2.5. Fit uses 2.5, giving
        // the rect 250,0 to 750,500. Fill uses 5, giving 0,-250 to 1000,750, cropped top and
        // bottom.
        float sx = (float) viewWidth / imageWidth, sy = (float) viewHeight / imageHeight;
        float scale = fit ? Math.min(sx, sy) : Math.max(sx, sy);
        float w = imageWidth * scale, h = imageHeight * scale;
        return new RectF((viewWidth - w) / 2f, (viewHeight - h) / 2f, (viewWidth + w) / 2f, (viewHeight + h) / 2f);
    }
}
