/*
 * Draws and handles a seek bar stood on end, so dragging up raises the progress. Size, measure and
 * draw calls go to the superclass with width and height swapped, and the canvas is turned a
 * quarter turn. Touches are handled here rather than by the superclass: the touch position along
 * the height becomes a progress value, and the tracking callbacks are sent to the listener stored
 * by setOnSeekBarChangeListener.
 */
package com.realsil.sdk.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and touched vertically: the bottom is the minimum, the top the maximum.
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * Kept so onTouchEvent can send the start and stop tracking calls itself, because the
     * superclass never sees these touches.
     */
    private OnSeekBarChangeListener changeListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        changeListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass lays out the track along what it takes as the width, so it is given the
        // height there.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measured with the specs swapped, so its result is swapped back to fit the
        // upright view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Drawing at horizontal x lands at vertical height − x, so x = 0 (the minimum) is drawn at
        // the bottom and x = height (the maximum) at the top.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // the thumb is placed in onSizeChanged, with the sides swapped
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view, or one with no height yet, takes no part in the gesture.
        if (!isEnabled() || getHeight() <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                setProgressAt(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressAt(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setProgressAt(event.getY());
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            // A cancelled gesture keeps the last progress and only ends the tracking.
            case MotionEvent.ACTION_CANCEL:
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Returning true claims the gesture, so the MOVE and UP events that follow reach this
        // method.
        return true;
    }

    /**
     * The left and right paddings stand for the top and bottom ones because the sides are swapped.
     * For example, with height 200, paddings of 10 and max 100: y = 10 gives 100, y = 190 gives 0,
     * y = 100 gives 1 − 90/180 = 0.5, so 50. Touches outside the track are clamped to 0 or max.
     */
    private void setProgressAt(float y) {
        float top = getPaddingLeft();
        float length = getHeight() - getPaddingLeft() - getPaddingRight();
        float fraction = length > 0 ? 1f - (y - top) / length : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        setProgress(Math.round(fraction * getMax()));
    }
}
