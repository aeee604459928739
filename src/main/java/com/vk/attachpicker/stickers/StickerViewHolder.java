/*
 * Holds one cell of the emoji sticker grid, which is a square sticker image with 8dp padding on
 * every side. loadImage shows a given URL at the very small image size. A click builds an asset
 * path from the emoji name at this holder's adapter position plus the shared extension, and hands
 * that path to the listener held by the EditorStickerView.
 */
package com.vk.attachpicker.stickers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vk.core.util.Screen;
import com.vk.extensions.ViewExt;
import com.vk.imageloader.ImageSize;
import com.vk.imageloader.view.VKImageView;
import com.vk.stickers.views.VKStickerImageView;

class StickerViewHolder extends RecyclerView.ViewHolder {
    final EditorStickerView stickerView;

    public StickerViewHolder(EditorStickerView stickerView, Context context) {
        super(new VKStickerImageView(context));
        this.stickerView = stickerView;
        int padding = Screen.dp(8);
        ((VKImageView) this.itemView).setAspectRatio(1.0f);
        this.itemView.setPadding(padding, padding, padding, padding);
        ViewExt.setClickListener(this.itemView, new View.OnClickListener() {
            public void onClick(View view) {
                EditorStickerView.getListener(StickerViewHolder.this.stickerView).onStickerSelected("asset:///emoji/" + EditorStickerView.getEmojiNames()[StickerViewHolder.this.getAdapterPosition()] + EditorStickerView.getEmojiExtension());
            }
        });
    }

    public void loadImage(String str) {
        ((VKImageView) this.itemView).load(str, ImageSize.VERY_SMALL);
    }
}
