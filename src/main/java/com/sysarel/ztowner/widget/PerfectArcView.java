/*
 * Draws a rectangle with a curved lower edge, filled with a vertical gradient between two colors,
 * and can outline it with lines. readAttr must run before init, because init colors linePaint with
 * the mLineColor that readAttr loads. onSizeChanged builds the rectangle part of the path, places
 * the quadratic curve's points and builds the gradient. onDraw then adds the curve to the path and
 * fills it.
 */
package com.sysarel.ztowner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.sysarel.ztowner.R;

public class PerfectArcView extends View {

    private PointF mStartPoint;
    private PointF mControlPoint;
    private PointF mEndPoint;
    private Path mPath = new Path();
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private int mStartColor;
    private int mEndColor;
    /**
     * Height in pixels of the strip at the bottom that the curve occupies. readAttr replaces this
     * default with the attribute value.
     */
    private int mArcHeight = 200;

    private boolean mIsShowImage = true;
    private boolean isDrawLine;

    public PerfectArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read first so that init can give linePaint the loaded line color.
        readAttr(attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10);
        mPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(5);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(mLineColor);

        mStartPoint = new PointF(0, 0);
        mEndPoint = new PointF(0, 0);
        mControlPoint = new PointF(0, 0);
    }

    private void readAttr(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PerfectArcView);
        mStartColor = typedArray.getColor(R.styleable.PerfectArcView_arc_startColor, Color.parseColor("#FF3A80"));
        mEndColor = typedArray.getColor(R.styleable.PerfectArcView_arc_endColor, Color.parseColor("#FF3745"));
        mIsShowImage = typedArray.getBoolean(R.styleable.PerfectArcView_arc_showImage, false);
        mArcHeight = typedArray.getDimensionPixelSize(R.styleable.PerfectArcView_arc_height, 200);
        isDrawLine = typedArray.getBoolean(R.styleable.PerfectArcView_arc_drawLine, false);
        mLineColor = typedArray.getColor(R.styleable.PerfectArcView_arc_lineColor, Color.parseColor("#FF3745"));
        typedArray.recycle();
    }

    public void setColor(int startColor, int endColor) {
        mStartColor = startColor;
        mEndColor = endColor;
        // If this runs before layout, mWidth and mHeight are 0. onSizeChanged later rebuilds the
        // gradient at full size with these colors.
        mLinearGradient = new LinearGradient(mWidth / 2, 0, mWidth / 2, mHeight, mStartColor, mEndColor, Shader.TileMode
                .MIRROR);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        mPath.reset();
        mPath.moveTo(0, 0);
        // The rectangle covers everything above the arc strip. For example, h=600 with an arc
        // height of 200 fills y 0 to 400.
        mPath.addRect(0, 0, mWidth, mHeight - mArcHeight, Path.Direction.CCW);

        mStartPoint.x = 0;
        mStartPoint.y = mHeight - mArcHeight;
        mEndPoint.x = mWidth;
        mEndPoint.y = mHeight - mArcHeight;
        // The control point sits 50px left of center and 100px below the view. The curve's
        // midpoint y is half the endpoint y plus half the control y. For h=600 and arc height 200,
        // that is 0.5·400 + 0.5·700 = 550, inside the view.
        mControlPoint.x = mWidth / 2 - 50;
        mControlPoint.y = mHeight + 100;
        mLinearGradient = new LinearGradient(w / 2, 0, w / 2, h, mStartColor, mEndColor, Shader.TileMode.MIRROR);
        invalidate();
    }

    private LinearGradient mLinearGradient;
    private Paint linePaint;
    private int mLineColor;


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setShader(mLinearGradient);
        // Each draw adds this curve to mPath, which is reset only in onSizeChanged. When filled,
        // the curve forms the bulge below the rectangle.
        mPath.moveTo(mStartPoint.x, mStartPoint.y);
        mPath.quadTo(mControlPoint.x, mControlPoint.y, mEndPoint.x, mEndPoint.y);
        canvas.drawPath(mPath, mPaint);

        if (isDrawLine) {
            // The lines are inset 30px from the top and sides, and the side lines end 15px below
            // the top of the arc strip.
            canvas.drawLine(30, 30, getWidth() - 30, 30, linePaint);

            canvas.drawLine(30, 30, 30, getHeight() - mArcHeight + 15, linePaint);
            canvas.drawLine(getWidth() - 30, 30, getWidth() - 30, getHeight() - mArcHeight + 15, linePaint);

        }
    }
}
