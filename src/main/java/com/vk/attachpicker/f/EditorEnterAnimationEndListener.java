/*
 * When the enter animation ends, tells the editor screen's listener that the editor is shown,
 * passing the activity, and then turns the screen's controls back on.
 */
package com.vk.attachpicker.f;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class EditorEnterAnimationEndListener extends AnimatorListenerAdapter {
    final EditorEnterAnimation parent;

    EditorEnterAnimationEndListener(EditorEnterAnimation parent) {
        this.parent = parent;
    }

    public void onAnimationEnd(Animator animator) {
        this.parent.editorScreen.listener.onEditorShown(this.parent.activity);
        this.parent.editorScreen.setControlsEnabled(true);
    }
}
