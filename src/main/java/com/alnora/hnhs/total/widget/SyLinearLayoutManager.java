/*
 * Gives a RecyclerView a size computed from all its rows, so it can sit inside a scrolling page
 * and show every row. With auto-measure off, RecyclerView calls this onMeasure, which binds and
 * measures each item. It sums their lengths along the list, takes the largest across it, then adds
 * padding. Each row is measured on every pass, so the cost grows with the item count.
 */
package com.alnora.hnhs.total.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A LinearLayoutManager that measures all its rows, so that a list inside a scrolling page
 * (nested scrolling off, height wrap_content) is as tall as all of them and shows every row.
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

    public SyLinearLayoutManager(Context context) {
        super(context);
    }

    public SyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Returning false is what makes RecyclerView use the onMeasure below instead of its own
        // measuring.
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        boolean vertical = getOrientation() == VERTICAL;
        int width = 0;
        int height = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view;
            try {
                view = recycler.getViewForPosition(i);
            } catch (IndexOutOfBoundsException e) {
                // Stops early when the adapter supplies fewer views than the state reports,
                // keeping the sizes gathered so far.
                break;
            }
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Across the list a row gets the parent's spec minus padding; along it an unspecified
            // spec, so each row takes its natural length.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(vertical ? widthSpec
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(vertical
                    ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) : heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            int w = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            int h = view.getMeasuredHeight() + p.topMargin + p.bottomMargin;
            // Returns the measured view to the pool so it can be reused at layout.
            recycler.recycleView(view);
            if (vertical) {
                height += h;
                width = Math.max(width, w);
            } else {
                width += w;
                height = Math.max(height, h);
            }
        }
        // Example: a vertical list with rows 40, 60 and 50 px tall, no margins and 8 px top and
        // bottom padding measures 166 px; an AT_MOST height keeps 166 even if the bound is
        // smaller.
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // Along the list the size is the rows' sum; across it a bounded parent's size is taken.
        if (widthMode == View.MeasureSpec.EXACTLY || (vertical && widthMode == View.MeasureSpec.AT_MOST)) {
            width = widthSize;
        }
        if (heightMode == View.MeasureSpec.EXACTLY || (!vertical && heightMode == View.MeasureSpec.AT_MOST)) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }
}
