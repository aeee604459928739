/*
 * Checks two custom views inside an activity opened by the test base class. widgetRow binds a list
 * item that has every optional field, then rebinds the same row with only a title, and checks
 * visibility, icon loading and click handling after each bind. videoError checks the error view's
 * message text, its retry button listener and the message's left padding at three layout widths.
 */
package com.dalsaza.lite.ui.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;
import com.dalsaza.lite.*;
import com.vk.dto.newsfeed.entries.widget.WidgetList;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.Test;

public class WidgetsTest extends AppTest {
    /**
     * Views expected to be VISIBLE when the item JSON has every field, and GONE when it has only a
     * title.
     */
    static final int[] OPTIONAL = {R.id.widget_list_subtitle, R.id.widget_list_age, R.id.time, R.id.text,
            R.id.widget_list_action, R.id.widget_list_divider, R.id.icon};

    @Test
    public void widgetRow() throws Exception {
        // A real 48x48 PNG on disk, so the second image entry can be decoded; the first entry
        // points at a file that does not exist.
        File png = File.createTempFile("icon", ".png");
        ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        VKActivity a = open(new Intent());
        WidgetListItemView row = new WidgetListItemView(a);
        row.bind(new WidgetList.Item(new JSONObject("{title:T,subtitle:S,age:A,time:M,text:X,action_text:B,"
                + "action_link:'http://x.org/t',action_params:{ref:feed},"
                + "images:[{url:'file:/none.png',width:200},{url:'" + png.toURI() + "',width:60}]}")), true);
        for (int id : OPTIONAL) assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        ImageView icon = row.findViewById(R.id.icon);
        // The icon loads asynchronously, so poll until a drawable is set before clicking anything.
        await(() -> icon.getDrawable() != null);
        row.findViewById(R.id.widget_list_action).performClick();
        row.performClick();
        // There were two clicks, on the action button and on the row, so two started activities
        // are expected. Each one carries action_link as its data and each action_params entry as
        // an extra.
        for (int i = 0; i < 2; i++) {
            Intent opened = shadowOf(a).getNextStartedActivity();
            assertEquals("http://x.org/t", opened.getDataString());
            assertEquals("feed", opened.getStringExtra("ref"));
        }
        // Rebinding must undo everything the previous bind set, including the loaded drawable and
        // the click target.
        row.bind(new WidgetList.Item(new JSONObject("{title:T}")), false);
        for (int id : OPTIONAL) assertEquals(View.GONE, row.findViewById(id).getVisibility());
        assertNull(icon.getDrawable());
        row.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void videoError() {
        VideoErrorView view = new VideoErrorView(open(new Intent()));
        TextView message = view.findViewById(R.id.text);
        view.setText("Gone");
        assertEquals("Gone", message.getText().toString());
        Button retry = view.findViewWithTag("retry");
        view.setButtonOnClickListener(v -> v.setEnabled(false));
        retry.performClick();
        assertFalse(retry.isEnabled());
        // Expected left padding for layout widths 1000, 1500 and 2000; for example, i = 1 lays out
        // 1500 pixels wide and expects padding 105.
        int[] padding = {70, 105, 500};
        for (int i = 0; i < 3; i++) {
            view.layout(0, 0, 1000 + 500 * i, 300);
            assertEquals(padding[i], message.getPaddingLeft());
        }
    }
}
