/*
 * Custom View that draws five stars in a row and fills them up to a fractional score. The star
 * outline is built once as a Path in a starSize square, and onDraw translates it into each slot.
 * setStar clamps the value and redraws. Touch selection only works after setOnRatingChangeListener
 * has been called; it then maps the finger's x position to a whole star count.
 */
package com.sysarel.ztowner.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

/**
 * Row of five stars showing a score; once a change listener is set, touching it picks 1 to 5
 * whole stars.
 */
class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Sizes are in dp converted to pixels. At density 2, starSize is 32 px and space is 8 px.
     */
    private val starSize = 16 * resources.displayMetrics.density
    private val space = 4 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val starPath = Path()
    /**
     * The score always lies between 0 and 5, because setStar is the only writer and it clamps the
     * value.
     */
    private var star = 0f
    private var listener: ((Float) -> Unit)? = null

    init {
        // Five-pointed star inside a starSize square, outer and inner points alternating.
        val r = starSize / 2
        for (i in 0 until 10) {
            // The inner points sit at 40% of the outer radius.
            val radius = if (i % 2 == 0) r else r * 0.4f
            // Each point is 36 degrees on from the last, starting at -90 degrees, so point 0 is
            // the top tip at (r, 0).
            val angle = Math.PI / 5 * i - Math.PI / 2
            val x = r + radius * cos(angle).toFloat()
            val y = r + radius * sin(angle).toFloat()
            if (i == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
        }
        starPath.close()
    }

    fun setStar(star: Number) {
        this.star = star.toFloat().coerceIn(0f, 5f)
        invalidate()
    }

    fun setOnRatingChangeListener(listener: (Float) -> Unit) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored: the size is five stars plus four gaps plus padding. At
        // density 2 the width is 5*32+4*8 = 192 px plus horizontal padding.
        setMeasuredDimension((starSize * 5 + space * 4).toInt() + paddingLeft + paddingRight,
            starSize.toInt() + paddingTop + paddingBottom)
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until 5) {
            canvas.save()
            canvas.translate(paddingLeft + i * (starSize + space), paddingTop.toFloat())
            paint.color = Color.parseColor("#DDDDDD")
            canvas.drawPath(starPath, paint)
            // The filled part covers the whole star, or a fraction of the last one.
            val fill = (star - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                canvas.clipRect(0f, 0f, starSize * fill, starSize)
                paint.color = Color.parseColor("#FFA800")
                canvas.drawPath(starPath, paint)
            }
            canvas.restore()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a listener, touches go to the default View handling and the stars stay
        // unchanged.
        val l = listener ?: return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            // Each slot is starSize+space wide. At density 2 the slot width is 40 px, so an x of
            // 50 past the left padding gives ceil(1.25) = 2. Anything left of the first slot still
            // picks 1.
            val picked = ceil((event.x - paddingLeft) / (starSize + space)).coerceIn(1f, 5f)
            // Dragging within the same star neither redraws nor calls the listener again.
            if (picked != star) {
                setStar(picked)
                l(picked)
            }
        }
        // Consuming the event keeps ACTION_MOVE events arriving for the rest of the gesture.
        return true
    }
}
