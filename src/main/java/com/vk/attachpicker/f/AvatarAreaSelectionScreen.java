package com.vk.attachpicker.f;

import android.content.Intent;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;

import com.dalsaza.lite.R;
import com.vk.attachpicker.AttachResulter;
import com.vk.attachpicker.SelectionContext;
import com.vk.attachpicker.widget.LocalImageView;
import com.vk.core.simplescreen.BaseScreen;
import com.vk.mediastore.system.MediaStoreEntry;

/**
 * The avatar step: the photo with the square area the avatar takes (the centred square); "Done" returns the
 * entry with AREA (that square as fractions of the photo) to the screen that showed this one.
 */
public class AvatarAreaSelectionScreen extends BaseScreen {
    public static final String AREA = "avatar_area";
    private final MediaStoreEntry entry;

    public AvatarAreaSelectionScreen(MediaStoreEntry entry) {
        this.entry = entry;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.picker_avatar_area, null);
        final LocalImageView image = view.findViewById(R.id.picker_avatar_image);
        image.setEntry(entry, true);
        view.findViewById(R.id.picker_avatar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 400×300 photo gives side 300 and the area (0.125, 0, 0.875, 1) in fractions of
                // the photo.
                float w = image.getImageWidth(), h = image.getImageHeight(), side = Math.min(w, h);
                RectF area = new RectF((w - side) / 2 / w, (h - side) / 2 / h, (w + side) / 2 / w, (h + side) / 2 / h);
                Intent result = SelectionContext.createResultIntent(entry).putExtra(AREA, area);
                // This screen is finished before the result is handed on. The parent must
                // implement AttachResulter or the cast throws.
                finish();
                ((AttachResulter) parent).onAttachResult(result);
            }
        });
        return view;
    }
}
