/*
 * Adds no behaviour to VKImageView and can be built only from a Context.
 */
package com.vk.stickers.views;

import android.content.Context;

import com.vk.imageloader.view.VKImageView;

/** A sticker's image. */
public class VKStickerImageView extends VKImageView {
    public VKStickerImageView(Context context) {
        super(context);
    }
}
