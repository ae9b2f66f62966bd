/*
 * Draws a round, pie-style loading indicator that repeatedly sweeps one of four colors clockwise
 * from the top over the previous one, with an optional logo on top. Construction reads the colors,
 * duration and logo from attributes and starts a ValueAnimator that drives the angle field. Each
 * update redraws, and onDraw splits the circle at that angle between the next and the current
 * paint. After a full sweep the animator restarts after a pause of one duration and the current
 * paint moves on, cycling first, second, third, fourth.
 */
package fr.synonia.nrj.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import fr.synonia.nrj.R;

public class ActivityIndicator extends View {

    /**
     * currentPaint refers to one of the four color paints, and getNextColorPaint derives the
     * sweeping color from it.
     */
    private Paint currentPaint, firstPaint, secondPaint, thirdPaint,fourthPaint, shadowPaint;
    /**
     * duration serves both as the sweep time and as the pause between sweeps, in milliseconds.
     */
    private int duration = 1000, firstColor = -1,secondColor = -1,thirdColor = -1,fourthColor = -1;
    private Drawable logoDrawable;
    /**
     * Sweep progress in degrees, from 0 to 360, written by the animator and read by onDraw.
     */
    private float angle = 0;

    public ActivityIndicator(Context context) {
        super(context);
        initFromAttributes(null, 0);
    }

    public ActivityIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs, 0);
    }

    public ActivityIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs, defStyle);
    }

    private void initFromAttributes(AttributeSet attrs, int defStyle) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ActivityIndicator, defStyle, 0);
        firstColor = a.getColor(R.styleable.ActivityIndicator_firstColor, firstColor);
        firstPaint = new Paint();
        firstPaint.setAntiAlias(true);
        firstPaint.setColor(firstColor);
        firstPaint.setStyle(Paint.Style.FILL);
        firstPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        secondColor = a.getColor(R.styleable.ActivityIndicator_secondColor, secondColor);
        secondPaint = new Paint();
        secondPaint.setAntiAlias(true);
        secondPaint.setColor(secondColor);
        secondPaint.setStyle(Paint.Style.FILL);
        secondPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        thirdColor = a.getColor(R.styleable.ActivityIndicator_thirdColor, thirdColor);
        thirdPaint = new Paint();
        thirdPaint.setAntiAlias(true);
        thirdPaint.setColor(thirdColor);
        thirdPaint.setStyle(Paint.Style.FILL);
        thirdPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        fourthColor = a.getColor(R.styleable.ActivityIndicator_fourthColor, fourthColor);
        fourthPaint = new Paint();
        fourthPaint.setAntiAlias(true);
        fourthPaint.setColor(fourthColor);
        fourthPaint.setStyle(Paint.Style.FILL);
        fourthPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        shadowPaint = new Paint();
        shadowPaint.setColor(-1);
        shadowPaint.setAntiAlias(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);
        shadowPaint.setShadowLayer(4,0, 2, Color.BLACK);
        currentPaint = firstPaint;

        // Falls back to 1000 ms when the attribute is absent.
        duration = a.getInteger(R.styleable.ActivityIndicator_duration, duration);

        if (a.hasValue(R.styleable.ActivityIndicator_logo)) {
            logoDrawable = a.getDrawable(R.styleable.ActivityIndicator_logo);
            // Callback is required for the drawable to invalidate the view as the animation progresses
            logoDrawable.setCallback(this);
        }

        // The animator is created and started here, so the view animates from construction onward.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 360f);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                angle = (float) valueAnimator.getAnimatedValue();
                // The final frame lands on the end value, so this runs once per sweep. During the
                // delayed restart the whole circle stays in the next color.
                if (angle == 360){
                    postDelayed(new Runnable(){
                        public void run(){
                            valueAnimator.start();
                            // Advancing the paint right after the restart keeps the look steady:
                            // at angle 0 the whole circle is drawn in the new current color, which
                            // was the full color just before.
                            currentPaint = getNextColorPaint();
                        }
                    }, duration);
                }
                invalidate();
            }
        });
        valueAnimator.start();
        a.recycle();
    }

    /**
     * Maps the current paint to the one after it in the four-step cycle, wrapping from fourth back
     * to first.
     */
    private Paint getNextColorPaint(){
        if(currentPaint.equals(firstPaint)){
            return secondPaint;
        }else if(currentPaint.equals(secondPaint)){
            return thirdPaint;
        }else if(currentPaint.equals(thirdPaint)){
            return fourthPaint;
        }else if(currentPaint.equals(fourthPaint)){
            return firstPaint;
        }
        return null;
    }

    public int getFirstColor() {
        return firstColor;
    }

    public void setFirstColor(int firstColor) {
    }

    public Drawable getLogoDrawable() {
        return logoDrawable;
    }

    public void setLogoDrawable(Drawable logoDrawable) {
        this.logoDrawable = logoDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // Draws the next color from the top (-90 degrees) clockwise over angle degrees, then the
        // current color over the rest. E.g. at angle 90 the next color fills the top-right quarter
        // and the current color the other three quarters. Both arcs use the center, so they fill
        // as wedges.
        canvas.drawArc(new RectF(paddingLeft, paddingTop, paddingLeft + contentWidth, paddingTop + contentHeight), -90, angle,true, getNextColorPaint());
        canvas.drawArc(new RectF(paddingLeft, paddingTop, paddingLeft + contentWidth, paddingTop + contentHeight), angle - 90, 360 - angle,true, currentPaint);
        if (logoDrawable != null) {
            // The logo sits 4dp in from the padded corner at its intrinsic size, matching the 8dp
            // added in onMeasure (4dp per side).
            int padding = (int) (4 * getResources().getDisplayMetrics().density);
            int logoLeft = paddingLeft + padding;
            int logoTop = paddingTop + padding;
            logoDrawable.setBounds(logoLeft, logoTop, logoLeft + logoDrawable.getIntrinsicWidth(), logoTop + logoDrawable.getIntrinsicHeight());
            logoDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes only from the logo's intrinsic size plus 8dp and ignores the parent's specs,
        // e.g. a 48 px logo at density 2 gives 64 px.
        setMeasuredDimension(logoDrawable.getIntrinsicWidth() + ((int) (8 * getResources().getDisplayMetrics().density)), logoDrawable.getIntrinsicHeight() + ((int) (8 * getResources().getDisplayMetrics().density)));
    }
}
