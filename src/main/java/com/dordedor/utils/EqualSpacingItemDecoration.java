/*
 * Gives each RecyclerView item a spacing-pixel offset on its left and top, and on its right or
 * bottom only when it sits on the trailing edge. Neighbours therefore share a single spacing
 * instead of two, and the outer border is one spacing as well. The display mode decides which edge
 * is trailing: the last item for the two list modes, the last column and last row for the grid.
 */
package com.dordedor.utils;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same spacing (px) around and between items. Display mode 0 = horizontal list,
 * 1 = vertical list, 2 = grid (columns from the GridLayoutManager).
 */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int GRID = 2;

    private final int spacing;
    private final int displayMode;

    public EqualSpacingItemDecoration(int spacing, int displayMode) {
        this.spacing = spacing;
        this.displayMode = displayMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views that are being removed report NO_POSITION; they get no offset and outRect stays as
        // it was passed in.
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (displayMode == HORIZONTAL) {
            // Only the last item gets right spacing; for the others the next item's left offset
            // supplies the gap.
            outRect.set(spacing, spacing, position == count - 1 ? spacing : 0, spacing);
        } else if (displayMode == VERTICAL) {
            outRect.set(spacing, spacing, spacing, position == count - 1 ? spacing : 0);
        } else {
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            // Any layout manager that is not a GridLayoutManager is treated as one column.
            int columns = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
            // Ceiling division: 7 items in 3 columns give 3 rows. Position 5 gets right spacing (5
            // % 3 == 2), and position 6 gets bottom spacing (6 / 3 == 2, the last row).
            int rows = (count + columns - 1) / columns;
            outRect.set(spacing, spacing,
                    position % columns == columns - 1 ? spacing : 0,
                    position / columns == rows - 1 ? spacing : 0);
        }
    }
}
