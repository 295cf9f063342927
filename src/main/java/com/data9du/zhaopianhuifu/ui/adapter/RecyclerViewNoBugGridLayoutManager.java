/*
 * Grid layout manager whose layout pass catches and logs IndexOutOfBoundsException instead of
 * letting it end the process.
 */
package com.data9du.zhaopianhuifu.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * GridLayoutManager that survives RecyclerView's "Inconsistency detected" IndexOutOfBoundsException,
 * thrown when the list changed between a layout pass and its notify call; the next notify lays the
 * grid out again.
 */
public class RecyclerViewNoBugGridLayoutManager extends GridLayoutManager {

    public RecyclerViewNoBugGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The pass is abandoned, not retried; the grid is only laid out again on a later
            // layout request.
            Log.w("recover", "layout skipped", e);
        }
    }
}
