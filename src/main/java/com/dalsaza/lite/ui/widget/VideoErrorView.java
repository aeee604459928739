/*
 * Shows an error message above a retry button, both inflated from a layout into this
 * RelativeLayout. A layout-change listener recomputes the message's side padding from the view's
 * width after each layout, and callers supply the text and the retry click handler.
 */
package com.dalsaza.lite.ui.widget;

import android.content.Context;
import com.dalsaza.lite.R;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;

public class VideoErrorView extends RelativeLayout
{

    private final TextView messageView;
    private final Button retryButton;
    /**
     * Padding last applied to the message; it starts at 0, so a computed padding of 0 never
     * triggers a setPadding call.
     */
    private int lastPadding;

    public VideoErrorView(Context context)
    {
        this(context, null);
    }

    public VideoErrorView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VideoErrorView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        View view = inflate(context, R.layout.video_error_view, this);
        retryButton = view.findViewById(R.id.video_error_retry);
        messageView = view.findViewById(R.id.text);
        retryButton.setTag("retry");
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, 
                    int oldRight, int oldBottom)
            {
                int width = right - left;
                float f;
                float factor;
                // Wide views get a larger share of their width as side padding
                if(width > Screen.dp(1500))
                {
                    f = width;
                    factor = 0.25F;
                } else
                {
                    f = width;
                    factor = 0.07F;
                }
                // Truncates toward zero; e.g. a 1000 px wide view under the threshold gets
                // (int)(1000 * 0.07) = 70 px on each side.
                int padding = (int)(f * factor);
                // Only re-pads when the value changes, so repeated layouts at the same width leave
                // the message untouched.
                if(lastPadding != padding)
                {
                    lastPadding = padding;
                    messageView.setPadding(padding, 0, padding, 0);
                }
            }
        });
    }

    public void setButtonOnClickListener(View.OnClickListener listener)
    {
        retryButton.setOnClickListener(listener);
    }

    public void setText(int resId)
    {
        messageView.setText(resId);
    }

    public void setText(CharSequence text)
    {
        messageView.setText(text);
    }


}
