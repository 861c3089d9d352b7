// Stand-in for jaaksi pickerview: draws a line above and below a picker column's selected row.
package org.jaaksi.pickerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DefaultCenterDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public DefaultCenterDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(0xFFE5E5E5);
        paint.setStrokeWidth(density);
    }

    public DefaultCenterDecoration setLineColor(int color) {
        paint.setColor(color);
        return this;
    }

    /** Width in dp. */
    public DefaultCenterDecoration setLineWidth(float width) {
        paint.setStrokeWidth(width * density);
        return this;
    }

    public void drawIndicator(Canvas canvas, int left, int top, int right, int bottom) {
        canvas.drawLine(left, top, right, top, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
    }
}
