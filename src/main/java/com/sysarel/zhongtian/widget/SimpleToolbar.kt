/*
 * Extends Toolbar with a centred title TextView and a bottom divider. The init block reads text,
 * colour and size from the SimpleToolbar styleable. It builds a bold, single-line, end-ellipsized
 * TextView and adds it with centre gravity; both setText overloads write only to that view. The
 * divider is drawn in dispatchDraw with a paint whose colour setDividerColor changes.
 */
package com.sysarel.zhongtian.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.R
import androidx.appcompat.widget.Toolbar

class SimpleToolbar(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : Toolbar(context, attrs, defStyleAttr) {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.toolbarStyle)

    val titleView: TextView
    private var divColor: Int
    private val paint: Paint

    private val mText: String?
    private val mTextColor: Int
    private val mTextSize: Int

    init {
        // The app's R is fully qualified here because the imported R is appcompat's, which
        // supplies toolbarStyle.
        val typeArray = context.obtainStyledAttributes(attrs, com.sysarel.zhongtian.R.styleable.SimpleToolbar)
        mText = typeArray.getString(com.sysarel.zhongtian.R.styleable.SimpleToolbar_android_text)
        // Opaque white is used when no text colour is set; textSize falls back
        // to 16 raw pixels, not 16dp.
        mTextColor = typeArray.getColor(com.sysarel.zhongtian.R.styleable.SimpleToolbar_android_textColor, Color.WHITE)
        mTextSize = typeArray.getDimensionPixelSize(com.sysarel.zhongtian.R.styleable.SimpleToolbar_android_textSize, 16)
        //divider
        divColor = typeArray.getColor(com.sysarel.zhongtian.R.styleable.SimpleToolbar_divColor, 0)
        typeArray.recycle()

        titleView = TextView(context).apply {
            //设置文本
            text = mText
            //设置字体颜色
            setTextColor(mTextColor)
            //设置字体大小，单位px
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * 1.0f)
            //加粗效果
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }

        //添加TextView到Toolbar中
        val layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        //TextView在父容器中居中
        layoutParams.gravity = Gravity.CENTER
        addView(titleView, layoutParams)

        paint = Paint()
        paint.color = divColor
        // strokeWidth serves as the divider height in dispatchDraw; at density 3 it becomes 3px.
        paint.strokeWidth = dp2px(1F).toFloat()
        paint.style = Paint.Style.FILL
    }


    fun setText(title: String?) {
        titleView.text = title
    }

    fun setText(@StringRes title: Int) {
        setText(context.getString(title))
    }

    fun setDividerColor(@ColorInt divColor: Int) {
        this.divColor = divColor
        paint.color = divColor
        // The divider is painted only in dispatchDraw, so a redraw is needed for the new colour to
        // appear.
        invalidate()
    }

    /**
     * Draws the divider along the bottom edge, over the children.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // With height 168, width 1080 and strokeWidth 3, this fills the rect from (0,165) to
        // (1080,168).
        canvas.drawRect(0f, height - paint.strokeWidth, width.toFloat(), height.toFloat(), paint)
    }

    private fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 1dp at density 2.625 gives 3.125, stored as 3.
        return (dpValue * scale + 0.5f).toInt()
    }

}
