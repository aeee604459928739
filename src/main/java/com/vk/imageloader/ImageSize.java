package com.vk.imageloader;

/** The largest side (px) an image is loaded at. */
public enum ImageSize {
    VERY_SMALL(128);

    /**
     * VKImageView.load scales an asset down to this side, never up.
     */
    public final int px;

    ImageSize(int px) {
        this.px = px;
    }
}
