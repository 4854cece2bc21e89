/*
 * Gives each grid cell left, right and top offsets so that every gap between neighbouring columns
 * and rows comes to spacing pixels, while the outer edges of the grid get none.
 */
package com.obsarix.bdcodehelper.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps of {@code spacing} pixels between the cells of a grid (none at the outer edges).
 */
public class GridSpacingDecorator extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingDecorator(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that is being removed has no adapter position, so its offsets are left as they
        // are.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int column = position % spanCount;
        // Multiplying before dividing spreads the gap in whole pixels. With spacing 12 and 3
        // columns, the columns get left/right offsets of 0/8, 4/4 and 8/0, so each inner gap is
        // 8+4 or 4+8, which is 12.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Items in the first row (position below spanCount) get no top offset.
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
