/*
 * Measures children of a horizontal RecyclerView so they all share one column width, then tells an
 * optional listener when each layout pass finishes. The column width comes from the first child
 * measured after the parent size changes. It is cached with the parent size and recomputed only
 * when that size changes or a cached value is not positive. Item spacing becomes left and right
 * margins on the children.
 */
package com.my.target;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal LayoutManager that sizes each child so a whole number of columns
 * plus half of the next one fit into the visible width.
 */
final class ColumnLayoutManager extends LinearLayoutManager {
    /**
     * Width requested for every child; stays zero until the first measurement.
     */
    private int columnWidth;
    private int itemSpacing;
    private int cachedWidth;
    private int cachedHeight;
    private int lastHeight;
    private final int verticalPadding;

    private ColumnLayoutManager.LayoutCompletedListener layoutListener;

    ColumnLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
        // Padding of 4 dp, used above and below each child when building its height spec.
        this.verticalPadding = DensityUtils.of(context).dpToPx(4);
    }

    public final void setLayoutListener(LayoutCompletedListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    public final void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    @Override
    public final void measureChildWithMargins(final View child, int widthUsed, int heightUsed) {
        final int parentHeight = getHeight();
        final int parentWidth = getWidth();

        // Later children reuse the width found from one child until the parent size changes.
        if (!(parentHeight == cachedHeight && parentWidth == cachedWidth) ||
                (columnWidth <= 0 || lastHeight <= 0)) {
            child.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.AT_MOST));

            // For a 1000 px parent and a 300 px child the ratio is 3.33. That gives 1000 / 3.5 =
            // 285 per column. A child wider than the parent takes the else branch: 1000 / 1.5 =
            // 666.
            final float childWidth = (float) getWidth() / (float) child.getMeasuredWidth();

            // Leave half a column visible so the user sees there is more to scroll
            if (childWidth > 1) {
                columnWidth = (int) (((float) parentWidth) / (Math.floor(childWidth) + 0.5f));
            } else {
                columnWidth = (int) (((float) parentWidth) / 1.5f);
            }

            lastHeight = parentHeight;
            cachedWidth = parentWidth;
            cachedHeight = parentHeight;
        }

        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        if (child != getChildAt(0)) {
            // Integer division halves the spacing before dp conversion, so a spacing of 5 gives 2
            // dp on each side.
            lp.leftMargin = DensityUtils.dpToPx(itemSpacing / 2, child.getContext());
        }
        if (child != getChildAt(getChildCount())) {
            lp.rightMargin = DensityUtils.dpToPx(itemSpacing / 2, child.getContext());
        }

        final int widthSpec = getChildMeasureSpec(
                parentWidth, getWidthMode(), 0, columnWidth, canScrollHorizontally());

        // The height request is the parent height minus padding on both sides.
        final int heightSpec = getChildMeasureSpec(parentHeight,
                getHeightMode(),
                verticalPadding,
                parentHeight - (verticalPadding * 2),
                canScrollVertically());
        child.measure(widthSpec, heightSpec);
    }

    @Override
    public final void onLayoutCompleted(RecyclerView.State state) {
        // The superclass runs first so the listener sees the finished layout state.
        super.onLayoutCompleted(state);
        if (layoutListener != null) {
            layoutListener.onLayoutCompleted();
        }
    }

    public interface LayoutCompletedListener {
        void onLayoutCompleted();
    }
}
