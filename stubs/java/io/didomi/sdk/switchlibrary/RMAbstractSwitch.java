package io.didomi.sdk.switchlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import io.didomi.sdk.R;

/**
 * Stand-in drawing of the consent SDK's switches: a track and a thumb that slides to the
 * position of the state (0 left, 1 right), coloured when on the right.
 */
abstract class RMAbstractSwitch extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size = (int) (24 * getResources().getDisplayMetrics().density);
    private float position;
    private long animationDuration = 150;

    RMAbstractSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> onTap());
    }

    abstract void onTap();

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    void moveTo(float target) {
        ValueAnimator animator = ValueAnimator.ofFloat(position, target).setDuration(animationDuration);
        animator.addUpdateListener(animation -> {
            position = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size * 2, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.didomi_switch_track));
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(ContextCompat.getColor(getContext(), position == 1f ? R.color.didomi_switch_on : R.color.didomi_switch_off));
        canvas.drawCircle(radius + position * (getWidth() - 2 * radius), radius, radius * 0.8f, paint);
    }
}
