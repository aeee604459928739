package com.dalsaza.lite;

import android.content.Context;

/** The app's alert dialogs, in its dialog theme. */
public class VKAlertDialog {
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            // Every builder uses the light Material alert theme, whatever the context's theme.
            super(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
    }
}
