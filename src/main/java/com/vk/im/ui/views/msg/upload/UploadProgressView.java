/*
 * A horizontal progress bar whose range and value are set through thin wrappers; ProgressListener
 * is the callback shape for reporting current progress out of a total.
 */
package com.vk.im.ui.views.msg.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** An upload's progress bar. */
public class UploadProgressView extends ProgressBar {
    /** Told of an upload's progress. */
    public interface ProgressListener {
        void onProgress(int current, int total);
    }

    public UploadProgressView(Context context, AttributeSet attrs) {
        // The horizontal style attribute is what makes the bar draw a fill for the value between
        // min and max.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setProgressMin(int min) {
        setMin(min);
    }

    public void setProgressValue(int value) {
        setProgress(value);
    }

    public void setProgressMax(int max) {
        setMax(max);
    }
}
