/*
 * Animates the editor's content from a source rectangle into its fitted place. It works out where
 * the content sits when fitted into the measured container, sets the content view's translation
 * and scale so it appears over the source rect, and then animates both back to identity. In the
 * same set, the controls and overlay fade to full opacity, the background moves to the screen's
 * background colour, and the top and bottom panels slide to translation 0. It reads measured
 * sizes, so the target is right only once the container has been measured;
 * EditorEnterAnimationEndListener finishes the entry when the set ends.
 */
package com.vk.attachpicker.f;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.RectF;
import android.view.View;

import com.vk.attachpicker.widget.BgColorFrameLayout;
import com.vk.core.util.AnimationUtils;
import com.vk.crop.CropUtils;

class EditorEnterAnimation implements Runnable {
    final Activity activity;
    final RectF startRect;
    final EditorScreen editorScreen;

    EditorEnterAnimation(EditorScreen editorScreen, RectF rectF, Activity activity) {
        this.editorScreen = editorScreen;
        this.startRect = rectF;
        this.activity = activity;
    }

    public void run() {
        float aspectRatio = this.editorScreen.contentView.getAspectRatio();
        int width = this.editorScreen.containerView.getMeasuredWidth();
        int height = this.editorScreen.containerView.getMeasuredHeight();
        // targetRect is where the content sits when fitted into the container with no insets, so
        // it is where the content lands once translations reach 0 and scales reach 1.
        RectF targetRect = CropUtils.fitRect(aspectRatio, width, height, 0.0f, 0.0f, 0.0f, 0.0f);
        // One factor, taken from the widths, is used on both axes to keep the aspect ratio: a
        // 120-wide source and a 360-wide target give a start scale of 1/3.
        float scale = this.startRect.width() / targetRect.width();
        // start from the source rect and animate into the fitted position
        this.editorScreen.contentView.setTranslationX(this.startRect.left - targetRect.left);
        this.editorScreen.contentView.setTranslationY(this.startRect.top - targetRect.top);
        this.editorScreen.contentView.setScaleX(scale);
        this.editorScreen.contentView.setScaleY(scale);
        AnimatorSet animatorSet = new AnimatorSet();
        // Each animator has only an end value, so it starts from the property's current value; the
        // content's start values were set just above, and the other views keep whatever state they
        // had before this runs.
        ObjectAnimator controlsAlpha = ObjectAnimator.ofFloat(this.editorScreen.controlsView, View.ALPHA, new float[]{1.0f});
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.editorScreen.contentView, View.SCALE_X, new float[]{1.0f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.editorScreen.contentView, View.SCALE_Y, new float[]{1.0f});
        ObjectAnimator translationY = ObjectAnimator.ofFloat(this.editorScreen.contentView, View.TRANSLATION_Y, new float[]{0.0f});
        ObjectAnimator translationX = ObjectAnimator.ofFloat(this.editorScreen.contentView, View.TRANSLATION_X, new float[]{0.0f});
        ObjectAnimator overlayAlpha = ObjectAnimator.ofFloat(this.editorScreen.overlayView, View.ALPHA, new float[]{1.0f});
        ObjectAnimator backgroundColor = AnimationUtils.ofArgb(this.editorScreen.backgroundLayout, BgColorFrameLayout.BG_COLOR, new int[]{this.editorScreen.backgroundColor});
        ObjectAnimator bottomPanelTranslation = ObjectAnimator.ofFloat(this.editorScreen.bottomPanel, View.TRANSLATION_Y, new float[]{0.0f});
        ObjectAnimator topPanelTranslation = ObjectAnimator.ofFloat(this.editorScreen.topPanel, View.TRANSLATION_Y, new float[]{0.0f});
        // The panels go through withPanelInterpolator and everything else through
        // withInterpolator; all nine share the 175 ms duration set below.
        animatorSet.playTogether(new Animator[]{AnimationUtils.withInterpolator(controlsAlpha), AnimationUtils.withInterpolator(scaleX), AnimationUtils.withInterpolator(scaleY), AnimationUtils.withInterpolator(translationY), AnimationUtils.withInterpolator(translationX), AnimationUtils.withInterpolator(overlayAlpha), AnimationUtils.withInterpolator(backgroundColor), AnimationUtils.withPanelInterpolator(bottomPanelTranslation), AnimationUtils.withPanelInterpolator(topPanelTranslation)});
        animatorSet.setDuration(175L);
        animatorSet.addListener(new EditorEnterAnimationEndListener(this));
        animatorSet.start();
    }
}
