/*
 * Renders custom views into bitmaps with Robolectric's native graphics and checks single pixels.
 * It also checks HighLightView's tap handling and the vertical seek bar's range. draw() lays a
 * view out at a fixed square size without measuring it and paints it onto a new ARGB bitmap. That
 * bitmap starts fully transparent, so any pixel the view leaves unpainted reads Color.TRANSPARENT.
 */
package com.realsil.sdk.support.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsDrawTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static Bitmap draw(View view, int size) {
        view.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void circleProcessBarDrawsTheProgressPartOfTheRing() {
        CircleProcessBar bar = new CircleProcessBar(ctx);
        bar.setRingColor(Color.RED);
        bar.setStrokeWidth(8);
        bar.setRadius(40);
        bar.setProgress(25);
        // The sample points are (81,19) upper right, (50,94) bottom and (6,50) left. Each lies
        // about 44 px from the middle (50,50) of the 100 px view, so all sit on the same ring. At
        // 25 only the first quarter, from the top to the right, is painted.
        Bitmap bitmap = draw(bar, 100);
        // a quarter, clockwise from the top: the top-right of the ring only
        assertEquals(Color.RED, bitmap.getPixel(81, 19));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 94));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(6, 50));
    }

    @Test
    public void highLightViewDrawsItsMaskAndPassesATapOn() {
        HighLightView view = new HighLightView(ctx);
        // A 10x10 mask in a 20x20 view: (5,5) lies inside it and (15,15) outside.
        view.maskBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view.maskBitmap.eraseColor(Color.BLUE);
        Bitmap bitmap = draw(view, 20);
        assertEquals(Color.BLUE, bitmap.getPixel(5, 5));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(15, 15));

        FrameLayout parent = new FrameLayout(ctx);
        parent.addView(view);
        View target = new View(ctx);
        // A one-element array lets the lambda record the clicked view.
        View[] clicked = {null};
        view.targetView = target;
        view.highlightRect = new Rect(0, 0, 10, 10);
        view.clickListener = v -> clicked[0] = v;
        long t = SystemClock.uptimeMillis();
        // A down and an up inside highlightRect make a tap. The listener gets the target view, not
        // the highlight view, and the highlight view removes itself from its parent.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertSame(target, clicked[0]);
        assertNull(view.getParent());
    }

    @Test
    public void seekBarRunsOverTheWholeRangeItIsGiven() {
        AdvVeriticalSeekBar bar = new AdvVeriticalSeekBar(ctx, null);
        bar.setMin(-12);
        bar.setMax(12);
        for (int gain : new int[] {-12, 0, 12}) {
            bar.setProgress(gain);
            assertEquals(gain, bar.getProgress());
        }
        // The inner seekBar's max is the span 12 - (-12) = 24. getProgress and setProgress still
        // work in gains from -12 to 12.
        assertEquals(24, bar.seekBar.getMax());
    }
}
