/*
 * Draws divider lines of a fixed pixel size and colour around RecyclerView children: a bottom line
 * under every child and, in a GridLayoutManager, a right-hand line beside cells that do not end in
 * the last span. getItemOffsets reserves the space and onDraw paints into it. Both ask the same
 * vertical and horizontal checks, so the reserved and painted areas agree. The optional
 * DrawInterface can turn off either line for any adapter position.
 */
package com.ct.incrementadapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分割线：每行下方画一条横线（drawHorizontal），网格中不在最后一列的格子右侧画一条竖线（drawVertical）。
 * 不传 DrawInterface 时两种线都画。
 */
public class IncrementDecoration extends RecyclerView.ItemDecoration {

    public interface DrawInterface {
        boolean drawVertical(int position);

        boolean drawHorizontal(int position);
    }

    private final int size;
    private final Paint paint = new Paint();
    private final DrawInterface drawInterface;

    public IncrementDecoration(int size, int color) {
        this(size, color, null);
    }

    public IncrementDecoration(int size, int color, DrawInterface drawInterface) {
        this.size = size;
        this.drawInterface = drawInterface;
        paint.setColor(color);
    }

    private boolean vertical(RecyclerView parent, int position) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            return false;
        }
        GridLayoutManager grid = (GridLayoutManager) manager;
        GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
        // Example with spanCount 3: a one-span cell at span index 1 gives 2 < 3 and gets a right
        // line. At index 2 it gives 3 and gets none. A full-width cell at index 0 with span size 3
        // also counts as the last column.
        boolean lastColumn = lookup.getSpanIndex(position, grid.getSpanCount())
                + lookup.getSpanSize(position) >= grid.getSpanCount();
        return !lastColumn && (drawInterface == null || drawInterface.drawVertical(position));
    }

    private boolean horizontal(int position) {
        return drawInterface == null || drawInterface.drawHorizontal(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Offsets go only to the right and bottom, so the first row and column get no leading gap.
        outRect.set(0, 0, vertical(parent, position) ? size : 0, horizontal(position) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            boolean vertical = vertical(parent, position);
            if (horizontal(position)) {
                // The bottom line is lengthened by size when a right line is also drawn, so the
                // corner square where the two lines meet is filled.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + (vertical ? size : 0),
                        child.getBottom() + size, paint);
            }
            if (vertical) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
