package com.vs98.tsapp.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of 2 dp around each cell of a picture grid.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final int gap;

    public GridDividerDecoration(Context context) {
        gap = DensityUtil.dp2px(context, 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(gap, gap, gap, gap);
    }
}
