/*
 * Builds a four-column grid with one cell per entry of emojiNames. Each cell asks its
 * StickerViewHolder to load the asset image made from that name plus the extension. The static
 * getters let other classes of this package reach the listener and the name table without an
 * instance field of their own.
 */
package com.vk.attachpicker.stickers;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** The editor's emoji stickers: a grid of the emoji images (assets/emoji); a tap hands the chosen one to the listener. */
public class EditorStickerView extends RecyclerView {
    /**
     * Grid order follows this array: cell n shows emojiNames[n], and the cell count is its length,
     * so adding a name adds a cell.
     */
    private static final String[] emojiNames = {"smile", "heart", "star"};
    private static final String emojiExtension = ".png";
    private final Listener listener;

    public EditorStickerView(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        setLayoutManager(new GridLayoutManager(context, 4));
        setAdapter(new Adapter<StickerViewHolder>() {
            @Override
            public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each holder gets this view, so the holder can later reach its listener through
                // getListener.
                return new StickerViewHolder(EditorStickerView.this, parent.getContext());
            }

            @Override
            public void onBindViewHolder(StickerViewHolder holder, int position) {
                holder.loadImage("asset:///emoji/" + emojiNames[position] + emojiExtension);
            }

            @Override
            public int getItemCount() {
                return emojiNames.length;
            }
        });
    }

    /**
     * These accessors are static and take the view, so callers elsewhere in the package need no
     * instance methods.
     */
    static Listener getListener(EditorStickerView view) {
        return view.listener;
    }

    static String[] getEmojiNames() {
        return emojiNames;
    }

    static String getEmojiExtension() {
        return emojiExtension;
    }

    public interface Listener {
        void onStickerSelected(String uri);
    }
}
