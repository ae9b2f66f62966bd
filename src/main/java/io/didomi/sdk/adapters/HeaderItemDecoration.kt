/*
 * Draws a sticky section header over a RecyclerView. On each draw pass, onDrawOver finds the
 * header at or before the first visible row, gets a bound ViewHolder for it through the headerPair
 * cache and paints it at the top padding. When the row just below is itself a header, the old one
 * is pushed up and, if shouldFadeOutHeader is set, faded. Adapter data changes and layout changes
 * clear the cache, and presses on the header are kept from the rows under it.
 */
package io.didomi.sdk.adapters

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

internal class HeaderItemDecoration(
    parent: RecyclerView,
    private val shouldFadeOutHeader: Boolean = false,
    private val isHeader: (itemPosition: Int) -> Boolean,
) : RecyclerView.ItemDecoration() {

    init {
        // Only set up when an adapter is attached before this decoration is built, and only full
        // data-set changes reset the cache.
        parent.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Header may have changed from when we cached the value
                headerPair = null
            }
        })

        parent.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            // Header may have changed from when we cached the value
            headerPair = null
        }

        // Claiming a down event inside the header's height sends the rest of that gesture to this
        // listener's empty onTouchEvent instead of the rows or scrolling.
        parent.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(
                recyclerView: RecyclerView,
                motionEvent: MotionEvent
            ): Boolean {
                return if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    val y = motionEvent.y
                    // The cached view is laid out at top 0, so its bottom is its height: with a 48
                    // px header, a press at y 30 is claimed and one at y 60 is not.
                    val headerHeight = headerPair?.second?.itemView?.bottom ?: 0
                    y <= headerHeight
                } else {
                    false
                }
            }
        })
    }

    /**
     * This represents a cached Pair with the position of the view header that is currently being displayed and with
     * the cached ViewHolder. The goal is to reuse this ViewHolder.
     */
    private var headerPair: Pair<Int, RecyclerView.ViewHolder?>? = null

    /**
     * Walks back from position, checking position itself first: with headers at 0 and 5, position
     * 7 gives 5, and it gives NO_POSITION when nothing at or before it is a header.
     */
    private fun findHeaderPosition(position: Int): Int {
        var headerPosition = position
        while (!isHeader(headerPosition)) {
            if (--headerPosition < 0) return RecyclerView.NO_POSITION
        }
        return headerPosition
    }

    private fun createHeaderView(i: Int, view: RecyclerView): View? {
        view.adapter ?: return null
        val headerPosition = findHeaderPosition(i)
        if (headerPosition == RecyclerView.NO_POSITION) return null
        val layoutId = view.adapter?.getItemViewType(headerPosition) ?: return null

        // In this method we reuse the ViewHolder by keeping a cache with it, if it doesn't exist yet we create it.
        if (headerPair != null) {
            // A hit returns the cached view without rebinding, so changed content shows only after
            // the cache is cleared.
            if (headerPair?.first == headerPosition && headerPair?.second?.itemViewType == layoutId) {
                return headerPair?.second?.itemView
            }
        }
        val holder = view.adapter?.createViewHolder(view, layoutId)

        // bind the new view
        if (holder != null) {
            view.adapter?.onBindViewHolder(holder, headerPosition)

            // measure & layout the new view
            val header = holder.itemView
            // The holder is never attached to the RecyclerView, so without this it would have no
            // size and draw nothing.
            measureAndLayoutHeader(view, header)

            // Cache it with the position
            headerPair = Pair(headerPosition, holder)
        }

        return holder?.itemView
    }

    /**
     * Returns the first child whose decorated bounds hold y, top inclusive and bottom exclusive,
     * or null when y falls in a gap.
     */
    private fun findChildUnder(view: RecyclerView, y: Int): View? {
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            val rect = Rect()
            view.getDecoratedBoundsWithMargins(child, rect)
            if (rect.bottom > y && rect.top <= y) {
                return child
            }
        }
        return null
    }

    private fun drawHeader(canvas: Canvas, header: View, i: Int) {
        canvas.save()
        canvas.translate(0F, i.toFloat())
        header.draw(canvas)
        canvas.restore()
    }

    private fun drawFadingHeader(
        canvas: Canvas,
        header: View,
        childInContact: View,
        i: Int
    ) {
        canvas.save()
        // Clipping to avoid that the translated header is displayed outside of the bounds of the RecyclerView
        if (!shouldFadeOutHeader) {
            canvas.clipRect(0, i, canvas.width, i + header.height)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Opacity follows how far the next header sits below i: a top 24 px below i with a
            // height of 48 gives 255 * 0.5 = 127.
            canvas.saveLayerAlpha(
                RectF(0F, 0F, canvas.width.toFloat(), canvas.height.toFloat()),
                (255 * ((childInContact.top - i).toFloat() / childInContact.height)).toInt()
            )
        } else {
            @Suppress("DEPRECATION")
            canvas.saveLayerAlpha(
                0F, 0F, canvas.width.toFloat(), canvas.height.toFloat(),
                (255 * ((childInContact.top - i).toFloat() / childInContact.height)).toInt(),
                Canvas.ALL_SAVE_FLAG
            )
        }
        canvas.translate(0F, (childInContact.top - header.height).toFloat())
        header.draw(canvas)
        // Pops the alpha layer; the clip branch has only the outer save, so one restore suffices
        // there.
        if (shouldFadeOutHeader) {
            canvas.restore()
        }
        canvas.restore()
    }

    /**
     * Width is fixed to the parent's width and height left open, then narrowed by the header's
     * layout params minus padding; laying out at 0,0 leaves placement to the canvas translation.
     */
    private fun measureAndLayoutHeader(group: ViewGroup, header: View) {
        val widthSpec =
            View.MeasureSpec.makeMeasureSpec(group.width, View.MeasureSpec.EXACTLY)
        val heightSpec =
            View.MeasureSpec.makeMeasureSpec(group.height, View.MeasureSpec.UNSPECIFIED)
        val childWidth = ViewGroup.getChildMeasureSpec(
            widthSpec, group.paddingLeft + group.paddingRight,
            header.layoutParams.width
        )
        val childHeight = ViewGroup.getChildMeasureSpec(
            heightSpec, group.paddingTop + group.paddingBottom,
            header.layoutParams.height
        )
        header.measure(childWidth, childHeight)
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val topChild = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return
        }
        val currentHeader: View? =
            createHeaderView(topChildPosition, parent)
        if (currentHeader != null) {
            // Probes the row at the header's lower edge: with top padding 8 and a 48 px header, y
            // is 56. When no child lies there, nothing is drawn this frame.
            val childInContact = findChildUnder(parent, currentHeader.bottom + parent.paddingTop)
            if (childInContact != null) {
                if (isHeader(parent.getChildAdapterPosition(childInContact))) {
                    drawFadingHeader(c, currentHeader, childInContact, parent.paddingTop)
                } else {
                    drawHeader(c, currentHeader, parent.paddingTop)
                }
            }
        }
    }
}
