package com.vk.emoji;

/** Emoji in text. The platform's font draws them here, so text is shown as it is (none as empty). */
public class Emoji {
    /**
     * One shared instance for all callers.
     */
    private static final Emoji INSTANCE = new Emoji();

    public static Emoji getInstance() {
        return INSTANCE;
    }

    public CharSequence replaceEmoji(CharSequence text) {
        // Null comes back as "", so callers can set the result on a view as it is.
        return text == null ? "" : text;
    }
}
