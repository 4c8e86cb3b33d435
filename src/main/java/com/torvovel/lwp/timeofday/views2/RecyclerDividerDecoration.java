/*
 * Reserves room after each child in getItemOffsets and paints the divider drawable into that room
 * in onDraw. Both methods read the orientation from the LinearLayoutManager on every call, so a
 * later orientation change is followed, and any other manager fails with IllegalStateException.
 * The divider's intrinsic height or width sets both the reserved gap and the painted size. One
 * drawable instance is reused for every row, with its bounds reset each time.
 */
package com.torvovel.lwp.timeofday.views2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's listDivider, or the given divider, after every child of a LinearLayoutManager
 * list. getItemOffsets reserves the room it is drawn in.
 */
public final class RecyclerDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single-attribute array, so index 0 in the constructor reads android.R.attr.listDivider.
     */
    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

    private Drawable divider;

    public RecyclerDividerDecoration(Context context) {
        // Reads android:listDivider from the context theme. The TypedArray is recycled once the
        // drawable has been taken.
        TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        this.divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    public RecyclerDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    /**
     * The ClassCastException from any other layout manager is rethrown as IllegalStateException,
     * keeping the original as its cause.
     */
    private static int getOrientation(RecyclerView parent) {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } catch (ClassCastException e) {
            throw new IllegalStateException(
                    "RecyclerDividerDecoration can only be used with a LinearLayoutManager.", e);
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The superclass zeroes outRect, and set then overwrites all four sides.
        super.getItemOffsets(outRect, view, parent, state);
        // Vertical lists reserve the divider height below each item. Horizontal lists reserve the
        // divider width to the right of each item.
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // Every child, including the last, gets the gap; a 2-pixel divider adds 2 below each
            // item.
            outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // ItemDecoration.onDraw runs before the children are drawn, so any item that overlaps the
        // gap hides the divider.
        super.onDraw(c, parent, state);
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // Left and right stay at the padded edges for every row, so the divider spans the full
            // inner width whatever the child's own width or margins.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            // Only attached children are visited, so the dividers follow the visible rows as the
            // list scrolls.
            for (int i = 0, l = parent.getChildCount(); i < l; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int childBottom = child.getBottom();
                // The divider starts after the child's bottom margin and is clamped to the
                // parent's padding on both ends. Example: bottom 100, margin 4, divider height 2
                // gives 104..106.
                int dividerTop = Math.max(top, childBottom + params.bottomMargin);
                int dividerBottom = Math.min(bottom, dividerTop + this.divider.getIntrinsicHeight());
                // Bounds are set before each draw because the one drawable is shared by all rows.
                this.divider.setBounds(left, dividerTop, right, dividerBottom);
                this.divider.draw(c);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            int left = parent.getPaddingLeft();
            // Top and bottom are fixed to the padded height, and only each divider's left and
            // right follow the child.
            int right = parent.getWidth() - parent.getPaddingRight();

            for (int i = 0, l = parent.getChildCount(); i < l; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int childRight = child.getRight();
                // Horizontal case: starts after the child's right margin and is clamped between
                // the left and right padding.
                int dividerLeft = Math.max(left, childRight + params.rightMargin);
                // Example: child right 200, right margin 0, divider width 3 and inner right 1000
                // give 200..203. With child right 999 the divider is clamped to 999..1000.
                int dividerRight = Math.min(right, dividerLeft + this.divider.getIntrinsicWidth());
                this.divider.setBounds(dividerLeft, top, dividerRight, bottom);
                this.divider.draw(c);
            }
        }
    }
}
