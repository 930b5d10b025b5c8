/*
 * Draws a progress ring as an arc that starts at the top and runs clockwise, centred in the view.
 * Radius, stroke width and colour are stored fields; each setter recomputes the outer radius and
 * rebuilds the paint, and setProgress schedules a redraw.
 */
package com.realsil.sdk.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CircleProcessBar extends View {

    public int progress;
    public int maxProgress = 100;
    public int centerX;
    public int centerY;
    public float strokeWidth;
    public Paint paint;
    public float radius;
    public float outerRadius;
    public int ringColor;

    public CircleProcessBar(Context context) {
        super(context);
        // At construction the paint gets colour 0 and stroke width 0, since the setters have not
        // run yet.
        updatePaint();
    }

    public final void setGeometry(float radius, float strokeWidth, int ringColor) {
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.ringColor = ringColor;
        // The stroke is drawn centred on this radius; with radius 40 and stroke 8 it is 44, so the
        // ring covers 40 to 48 from the centre.
        this.outerRadius = radius + strokeWidth / 2f;
    }

    public final void updatePaint() {
        paint = new Paint();
        paint.setAntiAlias(true);  //消除锯齿
        paint.setDither(true);
        paint.setColor(ringColor);    //设置绘制颜色
        paint.setStyle(Paint.Style.STROKE);   //设置绘制的为空心圆
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    public float getRadius() {
        return radius;
    }

    public int getRingColor() {
        return ringColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        centerX = getWidth() / 2; //获取圆心的x坐标
        centerY = getHeight() / 2;
        // No arc is drawn for a progress of 0 or less.
        if (progress > 0) {
            RectF rectF = new RectF(centerX - outerRadius, centerY - outerRadius,
                    centerX - outerRadius + outerRadius * 2, centerY - outerRadius + outerRadius * 2);
            // -90 degrees is twelve o'clock; progress 25 of 100 sweeps 90 degrees.
            canvas.drawArc(rectF, -90, (float) progress / maxProgress * 360, false, paint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate may be called from any thread.
        postInvalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        setGeometry(radius, strokeWidth, ringColor);
        updatePaint();
    }

    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
        updatePaint();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        setGeometry(radius, strokeWidth, ringColor);
        updatePaint();
    }
}
