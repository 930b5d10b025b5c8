/*
 * Overlay that draws a prepared mask bitmap and swallows every touch. A tap that both starts and
 * ends inside highlightRect is passed to clickListener with targetView as the clicked view, and
 * the overlay then removes itself from its parent.
 */
package com.realsil.sdk.support.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class HighLightView extends View {

    static {
        new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    public Bitmap maskBitmap;
    public Rect highlightRect;
    public boolean pressed;
    public View targetView;
    public View.OnClickListener clickListener;

    public HighLightView(Context context) {
        super(context);
    }

    /**
     * Comparisons are strict, so points exactly on the rectangle's edge count as outside.
     */
    public final boolean containsPoint(PointF point) {
        return point.x > highlightRect.left &&
                point.x < highlightRect.right &&
                point.y > highlightRect.top &&
                point.y < highlightRect.bottom;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press that begins inside the rectangle can become a click.
                pressed = containsPoint(new PointF(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    pressed = false;
                    if (containsPoint(new PointF(event.getX(), event.getY()))) {
                        if (clickListener != null) {
                            // The overlay stays in place when no listener is set.
                            clickListener.onClick(targetView);
                            ((ViewGroup) getParent()).removeView(this);
                        }
                    }
                }
                return true;
        }
        // Returning true for all other events keeps touches from reaching views beneath.
        return true;
    }
}
