/*
 * A GridLayoutManager that turns off vertical scrolling and sizes the RecyclerView to fit its
 * content. onMeasure measures every item through measureItem into the shared measuredSizes array.
 * It then sums widths and heights per row in vertical orientation, or per column in horizontal
 * orientation. The given size is used only when the spec mode is EXACTLY; otherwise the summed
 * totals are used. The constructors that take an array keep the caller's own array, so the
 * caller's array holds the last measured size after a pass.
 */
package fr.synonia.nrj.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLayoutManager extends GridLayoutManager {

    /**
     * Holds {width, height} of the item measured last and is overwritten for each position.
     */
    private int[] measuredSizes = new int[]{0, 0};

    public CustomLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int[] measuredSizes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.measuredSizes = measuredSizes;
    }

    public CustomLayoutManager(Context context, int spanCount, int[] measuredSizes) {
        super(context, spanCount);
        this.measuredSizes = measuredSizes;
    }

    public CustomLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout, int[] measuredSizes) {
        super(context, spanCount, orientation, reverseLayout);
        this.measuredSizes = measuredSizes;
    }

    public CustomLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Returns false in both orientations, so the RecyclerView never scrolls along y.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }

    /**
     * Returns measuredSize unchanged when the position is out of range or getViewForPosition
     * throws, so the previous item's size is counted again. A GONE view counts as 0 by 0.
     */
    private int[] measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredSize){
        if (position >= getItemCount()) {
            return measuredSize;
        }

        View viewToMeasure = null;
        try {
            viewToMeasure = recycler.getViewForPosition(position);
        }catch(Exception e) {
            return measuredSize;
        }
        if (viewToMeasure.getVisibility() == View.GONE) {
            measuredSize[0] = 0;
            measuredSize[1] = 0;
        } else {

            // The view is first measured by the grid's own rules and then measured again from
            // widthSpec and heightSpec; only the second measure sets the result.
            super.measureChildWithMargins(viewToMeasure, 0, 0);

            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) viewToMeasure.getLayoutParams();

            final int childWidthSpec =
                    ViewGroup.getChildMeasureSpec(
                            widthSpec,
                            getPaddingLeft() + getPaddingRight() + getDecoratedLeft(viewToMeasure) + getDecoratedRight(viewToMeasure),
                            p.width);
            final int childHeightSpec =
                    ViewGroup.getChildMeasureSpec(
                            heightSpec,
                            getPaddingTop() + getPaddingBottom() + getDecoratedTop(viewToMeasure) + getDecoratedBottom(viewToMeasure),
                            p.height);
            // Measure the child
            viewToMeasure.measure(childWidthSpec, childHeightSpec);

            // The stored size includes item decorations and margins.
            measuredSize[0] = getDecoratedMeasuredWidth(viewToMeasure) + p.leftMargin + p.rightMargin;
            measuredSize[1] = getDecoratedMeasuredHeight(viewToMeasure) + p.bottomMargin + p.topMargin;

            // Hands the view back so the layout pass can reuse it.
            recycler.recycleView(viewToMeasure);
        }
        return measuredSize;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        int width = 0;
        int height = 0;
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int totalWidth = 0;
        int totalHeight = 0;
        int cumulWidth = 0;
        int spanSize = 0;
        int residualSpan = 0;

        for (int pos = 0; pos < getItemCount(); pos++) {
            // The mode is UNSPECIFIED, so the size, here pos, is only a hint and each child
            // measures to the size it wants.
            final int dummySpec = View.MeasureSpec.makeMeasureSpec(pos, View.MeasureSpec.UNSPECIFIED);
            measureItem(recycler, pos, dummySpec, dummySpec, measuredSizes);

            if (getOrientation() == GridLayoutManager.HORIZONTAL) {
                // In horizontal mode, width adds the first item of each span column and height
                // adds the items of the first column. With 2 spans and five 100px items, positions
                // 0, 2 and 4 give 300.
                if (pos % getSpanCount() == 0) {
                    totalWidth += measuredSizes[0];
                }

                if (pos < getSpanCount()) {
                    totalHeight += measuredSizes[1];
                }
            }else{
                // cumulWidth sums the current row. The row closes when the item spans all columns,
                // sits in the last column, or leaves no room for the next item's span. The row
                // then adds the closing item's height, not the tallest one. With 3 spans of size
                // 1, positions 0 and 1 stay open and position 2 closes the row (index 2 + 1 == 3).
                cumulWidth += measuredSizes[0];
                spanSize = getSpanSizeLookup().getSpanSize(pos);
                // For the last item residualSpan equals spanCount, so the third test is always
                // true and a partial last row is still counted.
                residualSpan = (pos + 1 < getItemCount())? getSpanSizeLookup().getSpanSize(pos + 1) : getSpanCount();
                int spanIndex = getSpanSizeLookup().getSpanIndex(pos, getSpanCount());
                if ((spanSize == getSpanCount()) || (spanIndex + 1 == getSpanCount()) || (spanIndex + spanSize + residualSpan > getSpanCount())){
                    // New line
                    totalHeight += measuredSizes[1];
                    if (totalWidth < cumulWidth) {
                        totalWidth = cumulWidth;
                    }
                    cumulWidth = 0;
                }
            }
        }

        // AT_MOST and UNSPECIFIED both take the totals as they are, without limiting them to
        // widthSize or heightSize.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = totalWidth;
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = totalHeight;
        }

        setMeasuredDimension(width, height);
    }

}
