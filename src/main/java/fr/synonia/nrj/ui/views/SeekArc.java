/*
 * A custom view that draws a grey full ring, then a white arc starting at 12 o'clock and sweeping
 * clockwise in proportion to progress, then two centred text lines. Each setter stores its value
 * and calls invalidate, so onDraw repaints with the latest progress and texts.
 */
package fr.synonia.nrj.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sleep timer's dial: a ring whose arc shows the progress (0 to {@link #MAX}), the time left
 * in its centre and the clock below it.
 */
public class SeekArc extends View {

    /**
     * 100000 maps to a full 360-degree turn, so one step is 0.0036 degrees.
     */
    public static final int MAX = 100000;

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private String centerText = "";
    private String bottomText = "";

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke and text sizes are in dp, scaled by density. At density 2 the stroke is 12 px and
        // the centre text 80 px.
        float density = getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(6 * density);
        track.setColor(Color.LTGRAY);
        // Copies the track's stroke style and width, so the arc lies exactly over the ring and
        // only its colour differs.
        arc.set(track);
        arc.setColor(Color.WHITE);
        centerPaint.setColor(Color.WHITE);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(40 * density);
        // Takes the colour and centre alignment from the centre paint, then only the size is made
        // smaller.
        bottomPaint.set(centerPaint);
        bottomPaint.setTextSize(18 * density);
    }

    public void setProgress(int progress) {
        // Clamps into 0..MAX, so -5 becomes 0 and 150000 becomes 100000, which keeps the sweep
        // within one turn.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by one full stroke width, so the half of the stroke that lies outside the radius
        // is not clipped at the view's edges.
        float inset = track.getStrokeWidth();
        // Side of the ring's square: the smaller view dimension minus the inset on both sides. For
        // example, 300x400 px with a 12 px stroke gives 276.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        // Centres that square in the view. In the example it runs from left 12, top 62 to right
        // 288, bottom 338.
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        canvas.drawArc(bounds, 0, 360, false, track);
        // The sweep is the fraction of a turn, computed in float so it does not truncate. Progress
        // 25000 gives 90 degrees.
        canvas.drawArc(bounds, -90, 360f * progress / MAX, false, arc);
        // The text baseline sits on the centre, so the centre text is drawn just above the middle.
        canvas.drawText(centerText, bounds.centerX(), bounds.centerY(), centerPaint);
        // The bottom text's baseline is a quarter of the side below the centre, which is halfway
        // from the centre to the ring.
        canvas.drawText(bottomText, bounds.centerX(), bounds.centerY() + size / 4, bottomPaint);
    }
}
