/*
 * Frame layout that fixes its height from its measured width and a width-to-height ratio,
 * optionally capping the width first. The ratio comes from the RatioView attributes or from
 * setRatio. In the layout editor the attributes are skipped, so the layout measures normally until
 * a ratio is set.
 */
package fr.synonia.nrj.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fr.synonia.nrj.R;

public class RatioWidthFrameLayout extends FrameLayout {

    /**
     * Starts at 0, which onMeasure treats like -1: no ratio.
     */
    private float ratio;
    private float maxWidth = -1;

    public RatioWidthFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if( isInEditMode() )
            return;
        loadAttributes(attrs);
    }

    public RatioWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if( isInEditMode() )
            return;
        loadAttributes(attrs);
    }

    public RatioWidthFrameLayout(Context context) {
        super(context);
        if( isInEditMode() )
            return;
        loadAttributes(null);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RatioView);

            float ratioWidth = a.getFloat(1, -1);
            // Since ratio is still 0 when the constructors call this, the attribute value is taken
            // only when index 1 is present.
            if( ratio == -1 || ratioWidth != -1 ) {
                ratio = ratioWidth;
            }

            // Index 2 is read as a pixel size that caps the width; it is -1 when absent.
            maxWidth = a.getDimensionPixelSize(2, -1);

            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio == -1 || ratio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Example: a spec width of 1000, maxWidth 600 and ratio 1.5 give exactly 600 by 400.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if(maxWidth != -1) {
            width = (int) Math.min(width, maxWidth);
        }
        int height = (int) (width / ratio);

        width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(width, height);
    }

    /**
     * requestLayout makes the new ratio take effect on the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }
}
