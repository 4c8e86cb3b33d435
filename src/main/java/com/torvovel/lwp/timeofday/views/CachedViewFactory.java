/*
 * Produces measured, laid-out item views from an ItemAdapter and caches them by the adapter's item
 * key. On the first request for a key it creates a view holder and binds it, measures the view
 * against the parent along the axis the orientation resolver reports, lays it out at the origin
 * and stores it. Later requests for the same key return the stored view without binding it again.
 * The views are never added to the parent.
 */
package com.torvovel.lwp.timeofday.views;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torvovel.lwp.timeofday.adapter.ItemAdapter;
import com.torvovel.lwp.timeofday.decoration.OrientationResolver;

public final class CachedViewFactory implements ViewFactory {

    private final ItemAdapter adapter;
    private final OrientationResolver orientationResolver;

    /**
     * Views are keyed by adapter.getItemKey rather than by position, so a cached view follows its
     * item when positions shift.
     */
    private final LongSparseArray<View> viewCache = new LongSparseArray<>();

    public CachedViewFactory(ItemAdapter adapter, OrientationResolver orientationResolver) {
        this.adapter = adapter;
        this.orientationResolver = orientationResolver;
    }

    @Override
    public final View createView(RecyclerView parent, int adapterPosition) {
        final long id = adapter.getItemKey(adapterPosition);
        View view = viewCache.get(id);
        if (view == null) {
            // Not cached yet: create, bind, measure and lay out the view once
            final RecyclerView.ViewHolder viewHolder = adapter.createItemViewHolder(parent);
            adapter.bindItemViewHolder(viewHolder, adapterPosition);
            view = viewHolder.itemView;

            // getChildMeasureSpec below reads width and height from the layout params, so a holder
            // that has none gets WRAP_CONTENT in both.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            int widthSpec;
            int heightSpec;

            // A vertical list fixes the width to the parent and leaves the height free; a
            // horizontal list swaps the two.
            if (orientationResolver.getOrientation(parent) == RecyclerView.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }

            // Parent padding is subtracted from the parent size: for example, width 1080 EXACTLY
            // with padding 16 and 16 and WRAP_CONTENT gives AT_MOST 1048, while an UNSPECIFIED
            // parent spec with WRAP_CONTENT stays UNSPECIFIED.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);
            view.measure(childWidthSpec, childHeightSpec);
            // Laying out at (0, 0) with the measured size gives the detached view bounds so it can
            // be drawn. parent.getWidth() and getHeight() are 0 until the parent has been laid
            // out, and a view measured before that is cached at that size.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            viewCache.put(id, view);
        }
        return view;
    }
}
