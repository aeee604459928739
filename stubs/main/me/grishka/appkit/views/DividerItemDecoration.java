package me.grishka.appkit.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the appkit library's DividerItemDecoration (not served): a line of the drawable, of the given
 * height, below each row the provider asks one after (every row without a provider).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable drawable;
    private final int height;
    private a provider;

    public DividerItemDecoration(Drawable drawable, int height) {
        this.drawable = drawable;
        this.height = height;
    }

    /** setProvider() */
    public void a(a provider) {
        this.provider = provider;
    }

    private boolean after(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        return position >= 0 && (provider == null || provider.z_(position));
    }

    @Override
    public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
        out.set(0, 0, 0, after(view, parent) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (!after(v, parent)) continue;
            int top = v.getBottom() + Math.round(v.getTranslationY());
            drawable.setBounds(v.getLeft(), top, v.getRight(), top + height);
            drawable.draw(c);
        }
    }

    /** Provider: whether a line goes after the row at that position. */
    public interface a {
        boolean z_(int position);
    }
}
