/*
 * Send button label that switches on the selection count.
 */
package com.vk.attachpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalsaza.lite.R;

/** The send button, showing how many entries are selected. */
public class AttachCounterView extends TextView {
    public AttachCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        // A count of 0 or less shows the plain send label. A count of 3 fills picker_send_count
        // with 3.
        setText(count > 0 ? getContext().getString(R.string.picker_send_count, count) : getContext().getString(R.string.picker_send));
    }
}
