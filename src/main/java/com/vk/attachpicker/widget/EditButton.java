package com.vk.attachpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalsaza.lite.R;

/** Opens the editor: "Edit" for photos, "Trim" for videos. */
public class EditButton extends TextView {
    public EditButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTrimMode(boolean trim) {
        // Only the label changes: picker_trim when true, picker_edit when false.
        setText(trim ? R.string.picker_trim : R.string.picker_edit);
    }
}
