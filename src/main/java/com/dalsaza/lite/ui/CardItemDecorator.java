/*
 * Asks the adapter for each row's card-type bits when the adapter implements Provider, and turns
 * them into offsets and background rectangles. getItemOffsets adds the vertical gap where bit 2 or
 * bit 4 is set, plus the side inset on every row. onDraw paints a white rectangle behind each
 * attached child with a non-zero type and follows its translationY, so moving rows keep their
 * card. The grey list background shows through the gaps.
 */
package com.dalsaza.lite.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalsaza.lite.ui.recyclerview.Provider;
import com.vk.core.util.Screen;

/**
 * Draws the rows of a Provider adapter as cards: a white background behind each block, with a gap before a
 * card's top and after its bottom. Full width on phones, inset from the sides elsewhere.
 */
public class CardItemDecorator extends RecyclerView.ItemDecoration {
    private final RecyclerView list;
    private final Paint paint = new Paint();
    private final int gap = Screen.dp(8);
    private final int inset;

    public CardItemDecorator(RecyclerView list, boolean fullWidth) {
        this.list = list;
        // With fullWidth false, each row is inset 8dp on both sides, which exposes the grey
        // background there.
        this.inset = fullWidth ? 0 : Screen.dp(8);
        paint.setColor(0xFFFFFFFF);
        list.setBackgroundColor(0xFFEBEDF0);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        list.setPadding(left, top, right, bottom);
        // Turning off clipping lets rows scroll into the padding area instead of being cut off at
        // its edge.
        list.setClipToPadding(false);
    }

    private int typeAt(int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A non-Provider adapter or NO_POSITION (-1, for example a child being removed) gives 0,
        // which means no gap and no card background.
        return adapter instanceof Provider && position >= 0 ? ((Provider) adapter).itemTypeAt(position) : 0;
    }

    @Override
    public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
        int type = typeAt(parent.getChildAdapterPosition(view));
        // Type 6 sets both bits and gets a gap above and below. Type 1 sets neither, so middle
        // rows touch their neighbours.
        out.set(inset, (type & 2) != 0 ? gap : 0, inset, (type & 4) != 0 ? gap : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (typeAt(parent.getChildAdapterPosition(v)) != 0)
                c.drawRect(v.getLeft(), v.getTop() + v.getTranslationY(), v.getRight(), v.getBottom() + v.getTranslationY(), paint);
        }
    }
}
