package com.vk.im.ui.formatters;

import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;

public class DisplayNameFormatter {
    /** A dialog's title: its own, else its user's name. */
    public CharSequence format(Dialog dialog, ProfilesSimpleInfo profiles) {
        String name = dialog.getTitle() != null ? dialog.getTitle() : profiles.getNames().get(dialog.getId());
        // When the dialog has no title and no name is found for its id, the result is an empty
        // string, never null.
        return name != null ? name : "";
    }
}
