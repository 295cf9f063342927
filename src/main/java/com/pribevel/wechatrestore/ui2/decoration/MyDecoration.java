/*
 * Draws grid dividers. Each item is offset by dividerSize on its right and bottom, and onDraw
 * fills those gaps in the divider color beneath the children.
 */
package com.pribevel.wechatrestore.ui2.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pdehua.recov.R;

/**
 * Thin divider lines on the right and bottom of every grid cell.
 */
public class MyDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int dividerSize;

    public MyDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.color_grid_divider));
        // About one dp in pixels, never below 1. Example: density 2.75 truncates to 2, and 0.75
        // becomes 1.
        dividerSize = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, dividerSize, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            // The right strip runs dividerSize past the bottom so that it meets the bottom strip
            // at the corner.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + dividerSize,
                    child.getBottom() + dividerSize, paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(),
                    child.getBottom() + dividerSize, paint);
        }
    }
}
