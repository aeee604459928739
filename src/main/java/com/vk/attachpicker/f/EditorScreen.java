package com.vk.attachpicker.f;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dalsaza.lite.R;
import com.vk.attachpicker.widget.BgColorFrameLayout;
import com.vk.attachpicker.widget.LocalImageView;
import com.vk.core.simplescreen.BaseScreen;
import com.vk.crop.CropUtils;
import com.vk.mediastore.system.MediaStoreEntry;

/**
 * The photo editor's frame: the photo with its controls, overlay and panels. Opened from a rect on screen (the
 * thumbnail, in the container's coordinates), the photo flies from there into place while the rest animates in (EditorEnterAnimation).
 */
public class EditorScreen extends BaseScreen {
    final MediaStoreEntry entry;
    final RectF startRect;
    final Listener listener;
    /**
     * The colour the background fades to as the editor enters.
     */
    final int backgroundColor = Color.BLACK;
    BgColorFrameLayout backgroundLayout;
    View containerView;
    LocalImageView contentView;
    View controlsView;
    View overlayView;
    View topPanel;
    View bottomPanel;

    public EditorScreen(MediaStoreEntry entry, RectF startRect, Listener listener) {
        this.entry = entry;
        this.startRect = startRect;
        this.listener = listener;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        final Activity activity = getActivity();
        backgroundLayout = new BgColorFrameLayout(activity);
        // Inflated into backgroundLayout so that its animated colour sits behind the whole editor.
        inflater.inflate(R.layout.picker_editor, backgroundLayout);
        containerView = backgroundLayout.findViewById(R.id.picker_editor_container);
        contentView = backgroundLayout.findViewById(R.id.picker_editor_content);
        controlsView = backgroundLayout.findViewById(R.id.picker_editor_controls);
        overlayView = backgroundLayout.findViewById(R.id.picker_editor_overlay);
        topPanel = backgroundLayout.findViewById(R.id.picker_editor_top);
        bottomPanel = backgroundLayout.findViewById(R.id.picker_editor_bottom);
        contentView.setEntry(entry, true);
        backgroundLayout.findViewById(R.id.picker_editor_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Done" only closes the editor and sends back no result.
                finish();
            }
        });
        // Controls stay disabled, and controls and overlay invisible, until the entry animation
        // ends. The animation fades them in, and its end re-enables the controls.
        setControlsEnabled(false);
        controlsView.setAlpha(0f);
        overlayView.setAlpha(0f);
        // Waits for the first pre-draw, when the container and panels have their sizes. The
        // listener is removed first so the animation starts only once.
        containerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                containerView.getViewTreeObserver().removeOnPreDrawListener(this);
                // The photo is drawn at its fitted rect; it scales about that rect's corner.
                RectF fitted = CropUtils.fitRect(contentView.getAspectRatio(), containerView.getWidth(), containerView.getHeight(), 0, 0, 0, 0);
                contentView.setPivotX(fitted.left);
                contentView.setPivotY(fitted.top);
                // Each panel is pushed past its edge by its own height. The animation slides it
                // back to 0.
                topPanel.setTranslationY(-topPanel.getHeight());
                bottomPanel.setTranslationY(bottomPanel.getHeight());
                new EditorEnterAnimation(EditorScreen.this, startRect, activity).run();
                // Returning true lets this first frame draw, already in the start state.
                return true;
            }
        });
        return backgroundLayout;
    }

    void setControlsEnabled(boolean enabled) {
        // The controls view must be a ViewGroup in the layout, or the cast throws.
        ViewerScreen.forEachChildView((ViewGroup) controlsView, v -> v.setEnabled(enabled));
    }

    public interface Listener {
        /**
         * Called when the entry animation ends or is cancelled.
         */
        void onEditorShown(Activity activity);
    }
}
