/*
 * A circular progress ring: it draws a rounded stroke arc whose sweep grows with progress, inside
 * a view that is forced to be square. The colour and stroke width come from XML attributes and are
 * then copied into one shared Paint. onSizeChanged builds the rectangle the arc is drawn in, and
 * each change to a property calls invalidate, which leads draw to repaint the arc.
 */
package com.lanmedex.common_view.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.lanmedex.common_view.R

class CircleProgress(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * 进度规则
     * <p>
     * range 0-100
     */
    var progress: Int = 0
        set(value) {
            // The value is stored as given, with no clamping; getDegree turns it into an angle.
            field = value
            invalidate()
        }

    /**
     * Inset by half the stroke width so the outer edge of the stroke touches the view's bounds.
     * For example, a side of 100 and a stroke of 10 give a rectangle from 5 to 95.
     */
    lateinit var rectF: RectF
    /**
     * Side length of the square view, taken in onSizeChanged.
     */
    var mWidth = 0
    lateinit var paint: Paint
    var circle_background = Color.BLACK
        set(value) {
            field = value
            // Before initPaint (while the attributes are read) there is no paint yet.
            if (::paint.isInitialized) paint.color = value
            invalidate()
        }
    var circle_width = 10f
        set(value) {
            field = value
            if (::paint.isInitialized) paint.strokeWidth = value
            // The rectangle only exists after the first layout, so before that only the stored
            // width changes.
            if (::rectF.isInitialized) rectF.set(value / 2, value / 2, mWidth - value / 2, mWidth - value / 2)
            invalidate()
        }

    /**
     * initAttrs must run first. Its setter calls skip the paint because it does not exist yet, and
     * initPaint then copies the final values into it.
     */
    init {
        initAttrs(context, attrs)
        initPaint()
    }

    private fun initPaint() {
        paint = Paint()
        paint.color = circle_background
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = circle_width
        paint.style = Paint.Style.STROKE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Both sides become the smaller measured side, so 200 by 120 becomes 120 by 120.
        setMeasuredDimension(measuredWidth.coerceAtMost(measuredHeight), measuredWidth.coerceAtMost(measuredHeight))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The view is square, so this one width is used for both axes of the arc rectangle.
        mWidth = measuredWidth
        rectF = RectF()
        rectF.left = 0f + circle_width / 2
        rectF.right = (mWidth - circle_width / 2)
        rectF.top = 0f + circle_width / 2
        rectF.bottom = (mWidth - circle_width / 2)
    }

    private fun initAttrs(context: Context?, attrs: AttributeSet?) {
        val a = context?.obtainStyledAttributes(attrs, R.styleable.CircleProgress)!!
        circle_background = a.getColor(R.styleable.CircleProgress_circle_background, circle_background)
        circle_width = a.getDimension(R.styleable.CircleProgress_circle_width, circle_width)
        a.recycle()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawCircle(canvas)
    }

    private fun drawCircle(canvas: Canvas?) {
        if (canvas == null) return
        // A start angle of 0 is the three o'clock position and the sweep runs clockwise. With
        // useCenter set to false, only the stroke is drawn, not a pie wedge.
        canvas.drawArc(rectF, 0f, getDegree(), false, paint)
    }

    /**
     * 拿到画图 绘制的角度
     *
     * @return 角度
     */
    private fun getDegree(): Float {
        // 25 gives 90 degrees and 100 gives a full 360.
        return progress * 360f / 100
    }


}
