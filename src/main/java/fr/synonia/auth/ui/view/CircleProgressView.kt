package fr.synonia.auth.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import fr.synonia.auth.R
import fr.synonia.auth.extention.toPx

/**
 * A ring filled clockwise from the top by a percentage, e.g. 75 fills three quarters.
 */
class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var progress = 0
    private val bounds = RectF()
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4.toPx().toFloat()
        color = Color.LTGRAY
    }
    private val progressPaint = Paint(trackPaint).apply {
        color = ContextCompat.getColor(context, R.color.nrjauth_primary)
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is centred on the bounds, so they are inset by half its width.
        val inset = trackPaint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawOval(bounds, trackPaint)
        canvas.drawArc(bounds, -90f, progress * 3.6f, false, progressPaint)
    }
}
