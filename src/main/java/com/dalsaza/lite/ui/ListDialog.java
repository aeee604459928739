package com.dalsaza.lite.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.dalsaza.lite.R;
import com.dalsaza.lite.VKAlertDialog;

public class ListDialog {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ListDialogBuilder {
        /** Shows the ways to start a conversation (with a friend, a group chat) at gravity; a tap tells its position. */
        public void show(Activity activity, int gravity, OnItemClickListener listener) {
            String[] items = activity.getResources().getStringArray(R.array.new_conversation_ways);
            // which is the tapped index in new_conversation_ways, passed on as the position.
            AlertDialog dialog = new VKAlertDialog.Builder(activity).setItems(items, (d, which) -> listener.onItemClick(which)).create();
            // The gravity is set on the window before show, so the dialog first appears there.
            dialog.getWindow().setGravity(gravity);
            dialog.show();
        }
    }
}
