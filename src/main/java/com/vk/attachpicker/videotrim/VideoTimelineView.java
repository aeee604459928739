/*
 * Shows a video trim timeline: a strip of thumbnail frames, dimmed outside the selected range,
 * plus a handle for the playback position and one that spans the selection. setVideoPath opens a
 * MediaMetadataRetriever and reads the duration. onDraw starts thumbnail loading through
 * TimelineFrameLoadTask when there are no frames and no task, and otherwise paints the frames in
 * the list. The three markers are stored as fractions of the inner width; drags change them,
 * report each change to the ProgressListener and redraw. reset and onSizeChanged drop the frames
 * so the next draw reloads them, and release also frees the retriever.
 */
package com.vk.attachpicker.videotrim;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vk.core.util.Screen;
import com.dalsaza.lite.R;
import com.dalsaza.lite.utils.L;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Every horizontal position is width * fraction + horizontalPadding, where width is the measured
 * width less 16dp on each side; for a 392dp-wide view the inner width is 360dp, so leftProgress
 * 0.25 maps to x = 106dp.
 */
@TargetApi(10)
public class VideoTimelineView extends View {
    private static final int barHeight = Screen.dp(44);
    private static final int handleWidth = Screen.dp(12);
    private static final int horizontalPadding = Screen.dp(16);
    /**
     * Static, so one lock is shared by every instance; release holds it while freeing the
     * retriever.
     */
    private static final Object lock = new Object();
    private static final int rightHandleHeight = Screen.dp(48);
    private static final int leftHandleHeight = Screen.dp(66);
    // share of the timeline width taken by one second of video; keeps the trim handles apart
    private float stepSize = 0;
    /**
     * While non-null, onDraw starts no new load even if frames is empty; reset and release cancel
     * it and set it back to null.
     */
    private AsyncTask<Integer, Integer, Bitmap> frameTask;
    /**
     * frameWidth, frameCount, frameSize and frameTime are set together by loadFrames for index 0.
     */
    private int frameWidth;
    private int frameCount;
    private int frameSize;
    private long frameTime;
    /**
     * Thumbnails in timeline order; slot i is drawn at 16dp + i * frameWidth, and a null entry
     * leaves its slot empty.
     */
    private ArrayList<Bitmap> frames;
    private Drawable leftHandle;
    private Drawable rightHandle;
    /**
     * leftProgress, progress and rightProgress start at 0, 0 and 1; setProgress and a drag of the
     * position marker clamp progress between the other two.
     */
    private float leftProgress;
    private float progress;
    private ProgressListener delegate;
    private float rightProgress;
    private MediaMetadataRetriever retriever;
    /**
     * Duration in milliseconds from the retriever metadata; in this class it is used only to
     * compute frameTime.
     */
    private long videoDuration;
    private Paint accentPaint;
    private Paint dimPaint;
    /**
     * ACTION_DOWN sets one of these three flags, ACTION_UP or ACTION_CANCEL clears all of them,
     * and ACTION_MOVE checks them in left, right, position order.
     */
    private boolean draggingLeft;
    private boolean draggingProgress;
    private boolean draggingRight;
    /**
     * Gap between the finger and the grabbed marker at ACTION_DOWN, truncated to whole pixels;
     * subtracting it during moves keeps the marker from jumping under the finger.
     */
    private float touchOffset;
    
    public VideoTimelineView(Context context) {
        super(context);
        videoDuration = 0;
        leftProgress = 0;
        rightProgress = 1;
        draggingLeft = false;
        draggingRight = false;
        draggingProgress = false;
        touchOffset = 0;
        retriever = null;
        delegate = null;
        frames = new ArrayList<>();
        frameTask = null;
        frameTime = 0;
        frameWidth = 0;
        frameSize = 0;
        frameCount = 0;
        progress = 0;
        init(context);
    }
    
    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoDuration = 0;
        leftProgress = 0;
        rightProgress = 1;
        draggingLeft = false;
        draggingRight = false;
        draggingProgress = false;
        touchOffset = 0;
        retriever = null;
        delegate = null;
        frames = new ArrayList<>();
        frameTask = null;
        frameTime = 0;
        frameWidth = 0;
        frameSize = 0;
        frameCount = 0;
        progress = 0;
        init(context);
    }
    
    public VideoTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoDuration = 0;
        leftProgress = 0;
        rightProgress = 1;
        draggingLeft = false;
        draggingRight = false;
        draggingProgress = false;
        touchOffset = 0;
        retriever = null;
        delegate = null;
        frames = new ArrayList<>();
        frameTask = null;
        frameTime = 0;
        frameWidth = 0;
        frameSize = 0;
        frameCount = 0;
        progress = 0;
        init(context);
    }
    
    /**
     * Does nothing until setVideoPath has created a retriever. For index 0 it first splits the
     * width less 16dp into frames of barHeight: in a 392dp view, frameCount = 376 / 44 = 8 and
     * frameWidth = ceil(376 / 8) = 47dp, so the frames fill the strip, and frameTime is the
     * duration divided by 8. Any other index reuses that geometry.
     */
    private void loadFrames(int frameIndex) {
        if (retriever == null) {
            return;
        }
        
        if (frameIndex == 0) {
            frameSize = barHeight;
            frameCount = (getMeasuredWidth() - Screen.dp(16)) / frameSize;
            frameWidth = (int) Math.ceil((float) (getMeasuredWidth() - Screen.dp(16)) / frameCount);
            frameTime = videoDuration / frameCount;
        }
        
        frameTask = new TimelineFrameLoadTask(this);
        // The index is passed as the task's first parameter, and the task runs on the shared
        // thread pool rather than AsyncTask's default serial executor.
        frameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {frameIndex, null, null});
    }
    
    /**
     * Creates both paints and loads the two handle drawables; each constructor ends with this
     * call.
     */
    private void init(Context context) {
        accentPaint = new Paint();
        accentPaint.setColor(0xFF66D1EE);
        dimPaint = new Paint();
        dimPaint.setColor(0xCCFFFFFF);
        leftHandle = ContextCompat.getDrawable(context, R.drawable.ic_video_editor_handle_left);
        rightHandle = ContextCompat.getDrawable(context, R.drawable.ic_video_editor_handle_right);
    }
    
    /**
     * Frees the retriever under the static lock and logs any failure, then recycles each non-null
     * thumbnail, empties the list and cancels a running frame task. Unlike reset, it does not
     * redraw, and afterwards loadFrames does nothing until setVideoPath sets a new retriever.
     */
    public void release() {
        synchronized (lock) {
            try {
                if (retriever != null) {
                    retriever.release();
                    retriever = null;
                }
            }
            catch (Exception e) {
                L.d(e, new Object[] {"timeline"});
            }
        }
        
        Iterator iterator = frames.iterator();
        
        while (iterator.hasNext()) {
            Bitmap bitmap = (Bitmap) iterator.next();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        
        frames.clear();
        if (frameTask != null) {
            frameTask.cancel(true);
            frameTask = null;
        }
    }
    
    /**
     * Drops the thumbnails and any running load but keeps the retriever, then redraws; with frames
     * empty and frameTask null, that draw calls loadFrames(0) for the current width.
     */
    public void reset() {
        Iterator iterator = frames.iterator();
        
        while (iterator.hasNext()) {
            Bitmap bitmap = (Bitmap) iterator.next();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        
        frames.clear();
        if (frameTask != null) {
            frameTask.cancel(true);
            frameTask = null;
        }
        
        invalidate();
    }
    
    public float getLeftProgress() {
        return leftProgress;
    }
    
    public float getProgress() {
        return progress;
    }
    
    public float getRightProgress() {
        return rightProgress;
    }
    
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth() - horizontalPadding * 2;
        int leftX = (int) ((float) width * leftProgress) + horizontalPadding;
        int rightX = (int) ((float) width * rightProgress) + horizontalPadding;
        int progressX = (int) ((float) width * progress) + horizontalPadding;
        // The position handle follows progressX but is held at least handleWidth left of rightX:
        // with rightX 300px and handleWidth 36px, a progressX of 290 is drawn at 264.
        int handleX = progressX;
        if (progressX > rightX - handleWidth) {
            handleX = rightX - handleWidth;
        }
        
        // Centres the bar vertically; the clip keeps the frames and dim rectangles inside the
        // strip.
        int top = canvas.getHeight() / 2 - barHeight / 2;
        canvas.save();
        canvas.clipRect(horizontalPadding, top, horizontalPadding + width, top + barHeight);
        // With nothing loaded and no task running, this pass starts loading and draws no
        // thumbnails.
        if (frames.isEmpty() && frameTask == null) {
            loadFrames(0);
        } else {
            int index = 0;
            Iterator iterator = frames.iterator();
            
            while (iterator.hasNext()) {
                Bitmap bitmap = (Bitmap) iterator.next();
                if (bitmap != null) {
                    // Frames start 16dp from the left, the same as horizontalPadding; index also
                    // advances past null entries, so each bitmap stays in its own slot.
                    canvas.drawBitmap(bitmap, Screen.dp(16) + frameWidth * index, top, null);
                }
                
                ++index;
            }
        }
        
        // Dims the parts of the strip before leftX and after rightX, leaving the selected range
        // clear.
        canvas.drawRect(horizontalPadding, top, leftX, barHeight + top, dimPaint);
        canvas.drawRect(rightX, top, horizontalPadding + width, top + barHeight, dimPaint);
        canvas.restore();
        // The left-handle drawable is placed at handleX, centred vertically and then raised 11dp.
        top = canvas.getHeight() / 2 - leftHandleHeight / 2 - Screen.dp(11);
        leftHandle.setBounds(handleX, top, handleWidth + handleX, leftHandleHeight + top);
        leftHandle.draw(canvas);
        top = canvas.getHeight() / 2 - rightHandleHeight / 2;
        // The right-handle drawable is stretched from leftX to rightX across the whole selection.
        rightHandle.setBounds(leftX, top, rightX, rightHandleHeight + top);
        rightHandle.draw(canvas);
    }
    
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Thumbnails are sized for the old width, so they are dropped and reloaded on the next
        // draw.
        reset();
    }
    
    /**
     * Hit-tests the markers on ACTION_DOWN (0), moves the grabbed one on ACTION_MOVE (2) and ends
     * the drag on ACTION_UP (1) or ACTION_CANCEL (3). Returning false for a down that misses every
     * marker means the view gets no further events from that gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        } else {
            float x = event.getX();
            float y = event.getY();
            int width = getMeasuredWidth() - Screen.dp(32);
            int leftX = (int) ((float) width * leftProgress) + Screen.dp(16);
            int rightX = (int) ((float) width * rightProgress) + Screen.dp(16);
            int progressX = (int) ((float) width * progress) + Screen.dp(16);
            // With a 360dp inner width and setDuration(10000), stepSize is 0.1 and the handles
            // stay 36dp apart; for a 60-second video width * stepSize is 6dp, so the floor of two
            // handle widths, 24dp, applies.
            int minDistance = Math.max((int) ((float) width * stepSize), handleWidth * 2);
            if (event.getAction() == 0) {
                int touchSlop = Screen.dp(18);
                // The position marker is grabbed only within 18dp horizontally and above the
                // right-handle area; it is tried first, so it wins wherever its zone overlaps a
                // trim handle's.
                if ((float) (progressX - touchSlop) <= x && x <= (float) (progressX + touchSlop) && y >= 0.0f && y <= (float) (getMeasuredHeight() / 2 - rightHandleHeight / 2)) {
                    draggingProgress = true;
                    touchOffset = (float) ((int) (x - (float) progressX));
                    // Keeps parent views from taking over the gesture while a marker is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                    return true;
                }
                
                // The left handle is tried before the right, so when both are within 18dp of the
                // touch, as with a very narrow selection, the left one is grabbed.
                if ((float) (leftX - touchSlop) <= x && x <= (float) (leftX + touchSlop) && y >= 0.0f && y <= (float) getMeasuredHeight()) {
                    draggingLeft = true;
                    touchOffset = (float) ((int) (x - (float) leftX));
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                    return true;
                }
                
                if ((float) (rightX - touchSlop) <= x && x <= (float) (touchSlop + rightX) && y >= 0.0f && y <= (float) getMeasuredHeight()) {
                    draggingRight = true;
                    touchOffset = (float) ((int) (x - (float) rightX));
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                    return true;
                }
            } else if (event.getAction() == 1 || event.getAction() == 3) {
                draggingLeft = false;
                draggingRight = false;
                draggingProgress = false;
                return true;
            } else if (event.getAction() == 2) {
                int position;
                if (draggingLeft) {
                    // Clamped to [horizontalPadding, rightX - minDistance]; when the selection is
                    // too narrow for that, taking the max with horizontalPadding keeps the handle
                    // from leaving the strip.
                    position = (int) (x - touchOffset);
                    if (position < horizontalPadding) {
                        position = horizontalPadding;
                    } else {
                        int maxX = rightX - minDistance;
                        if (position > maxX) {
                            position = Math.max(maxX, horizontalPadding);
                        }
                    }
                    
                    // Turns the position back into a fraction: 106dp with a 360dp width gives (106
                    // - 16) / 360 = 0.25.
                    leftProgress = (float) (position - horizontalPadding) / (float) width;
                    if (delegate != null) {
                        delegate.onLeftProgressChanged(leftProgress);
                    }
                    
                    invalidate();
                    return true;
                }
                
                if (draggingRight) {
                    position = (int) (x - touchOffset);
                    // Mirror of the left clamp: held at least minDistance right of leftX, but
                    // never past the strip's right edge.
                    int minX = leftX + minDistance;
                    if (position < minX) {
                        position = Math.min(minX, width + horizontalPadding);
                    } else if (position > horizontalPadding + width) {
                        position = horizontalPadding + width;
                    }
                    
                    rightProgress = (float) (position - horizontalPadding) / (float) width;
                    if (delegate != null) {
                        delegate.onRightProgressChanged(rightProgress);
                    }
                    
                    invalidate();
                    return true;
                }
                
                if (draggingProgress) {
                    position = (int) (x - touchOffset);
                    // Held between the current trim handles, so playback position cannot be
                    // dragged outside the selection.
                    if (position < leftX) {
                        position = leftX;
                    } else if (position > rightX) {
                        position = rightX;
                    } else if (position < horizontalPadding) {
                        position = horizontalPadding;
                    } else if (position > horizontalPadding + width) {
                        position = horizontalPadding + width;
                    }
                    
                    progress = (float) (position - horizontalPadding) / (float) width;
                    if (delegate != null) {
                        delegate.onProgressChanged(progress);
                    }
                    
                    invalidate();
                    return true;
                }
            }
            
            return false;
        }
    }
    
    public void setDelegate(ProgressListener delegate) {
        this.delegate = delegate;
    }
    
    /**
     * ms is the video length; stepSize becomes the fraction of the width for one second (10000 ms
     * gives 0.1), and it only affects handle spacing in later drags.
     */
    public void setDuration(int ms) {
        stepSize = 1000.f / ms;
    }
    
    /**
     * Clamps to the current trim range and redraws without calling the delegate; for example, 0.9
     * with rightProgress 0.8 becomes 0.8.
     */
    public void setProgress(float value) {
        float clamped = value;
        if (value < leftProgress) {
            clamped = leftProgress;
        } else if (value > rightProgress) {
            clamped = rightProgress;
        }
        
        progress = clamped;
        invalidate();
    }
    
    /**
     * The previous video's retriever and frames are released first. Any failure is logged, and
     * videoDuration keeps its previous value, which starts at 0.
     */
    public void setVideoPath(String path) {
        release();
        retriever = new MediaMetadataRetriever();
        
        try {
            retriever.setDataSource(path);
            // 9 is METADATA_KEY_DURATION
            videoDuration = Long.parseLong(retriever.extractMetadata(9));
        }
        catch (Exception e) {
            L.d(e, new Object[] {"timeline"});
        }
    }

    /**
     * Receives the grabbed marker's new fraction on each ACTION_MOVE of a drag; only the method
     * for that marker is called.
     */
    public interface ProgressListener {
        void onLeftProgressChanged(float progress);

        void onRightProgressChanged(float progress);

        void onProgressChanged(float progress);
    }
}
