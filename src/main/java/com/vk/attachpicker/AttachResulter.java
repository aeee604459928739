package com.vk.attachpicker;

import android.content.Intent;

/** Takes the picker's result (SelectionContext.RESULT: the picked entries). */
public interface AttachResulter {
    void onAttachResult(Intent intent);
}
