package io.didomi.sdk.utils;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Stand-in for the consent SDK's span that lifts a glyph (the arrow of a link label) by a number
 * of pixels, so it sits at the middle of the text.
 */
public class CenterVerticalSpan extends MetricAffectingSpan {
    private final int offset;

    public CenterVerticalSpan(int offset) {
        this.offset = offset;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.baselineShift -= offset;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.baselineShift -= offset;
    }
}
