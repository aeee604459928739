package com.vk.im.ui.formatters;

import android.content.Context;
import android.text.format.Formatter;

public class FileSizeFormatter {
    private final Context context;

    public FileSizeFormatter(Context context) {
        this.context = context;
    }

    /** Appends the size in a short form, e.g. "123 kB", to out. */
    public StringBuilder format(long bytes, StringBuilder out) {
        // Returns out itself, so calls can be chained. The text follows the context's locale.
        return out.append(Formatter.formatShortFileSize(context, bytes));
    }
}
