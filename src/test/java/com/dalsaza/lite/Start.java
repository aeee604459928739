package com.dalsaza.lite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher under Robolectric as the phone would, with the API stand-in seeded and user 1
 * signed in. -Dstart.uri takes an intent URI (Intent.parseUri) naming a screen; without it the launcher opens
 * as it is. Prints the screen's visible texts and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        String uri = System.getProperty("start.uri", "");
        // With no start.uri this is the launcher's MAIN/LAUNCHER intent. Otherwise the URI is
        // parsed with flags 0, so it must be in the form Intent.toUri(0) writes.
        Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) : Intent.parseUri(uri, 0);
        // This overrides any component named in the URI, so every run starts VKActivity. The URI
        // chooses the screen only through its action, data and extras.
        intent.setClass(RuntimeEnvironment.getApplication(), VKActivity.class);
        View root = open(intent).getWindow().getDecorView();
        // Loads chain through several passes, so one settle can leave the screen half filled.
        for (int i = 0; i < 5; i++) settle(); // a loaded machine answers slower
        print(root);
        // The size is read after settling. An unlaid root has width 0, and createBitmap rejects a
        // zero size.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first. A hidden view skips its whole subtree, and empty texts print
     * nothing.
     */
    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
