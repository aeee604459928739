package com.vk.attachpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalsaza.lite.R;

/** The viewer's top bar: back, the title, and the check of the shown entry (activated when checked). */
public class ViewerToolbar extends FrameLayout {
    private final TextView title;
    private final View check;
    /** The page the title is about. */
    int pagerPosition;

    public ViewerToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's views are added as children of this toolbar.
        inflate(context, R.layout.picker_viewer_toolbar, this);
        title = findViewById(R.id.picker_viewer_title);
        check = findViewById(R.id.picker_viewer_check);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setChecked(boolean checked) {
        // The checked state is shown through the view's activated state.
        check.setActivated(checked);
    }

    public void setOnBackListener(View.OnClickListener listener) {
        findViewById(R.id.picker_viewer_back).setOnClickListener(listener);
    }

    /** Without a listener the check is hidden. */
    public void setOnCheckListener(View.OnClickListener listener) {
        check.setOnClickListener(listener);
        // A null listener hides the check, and a non-null one shows it again.
        check.setVisibility(listener != null ? VISIBLE : GONE);
    }

    public void setCurrentPagerPosition(int position) {
        pagerPosition = position;
    }
}
