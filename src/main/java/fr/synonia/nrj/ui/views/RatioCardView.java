/*
 * Card view that can derive one side from the other using a ratio read from the RatioView
 * attributes, with the width ratio taking precedence.
 */
package fr.synonia.nrj.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import fr.synonia.nrj.R;

public class RatioCardView extends CardView {
    /**
     * ratioWidth is read from index 1 and ratioHeight from index 0 of the RatioView array; -1
     * means not set.
     */
    private float ratioWidth = -1;
    private float ratioHeight = -1;

    public RatioCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    public RatioCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public RatioCardView(Context context) {
        super(context);
        loadAttributes(null);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RatioView);

            ratioWidth = a.getFloat(1, ratioWidth);
            ratioHeight = a.getFloat(0, ratioHeight);

            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Height is forced to width divided by ratioWidth, e.g. width 300 with ratioWidth 1.5
        // gives exactly 200.
        if (ratioWidth > 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratioWidth), MeasureSpec.EXACTLY));
            return;
        }

        // Otherwise width is forced to height divided by ratioHeight; with neither set, the card
        // measures normally.
        if (ratioHeight > 0) {
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) / ratioHeight), MeasureSpec.EXACTLY), heightMeasureSpec);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
