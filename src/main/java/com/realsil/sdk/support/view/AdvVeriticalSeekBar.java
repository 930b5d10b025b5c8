/*
 * Wraps a vertical seek bar with a top and a bottom label and maps the bar's 0-based progress onto
 * a value range from min to max read from XML attributes. The bar's maximum is the range size,
 * every shown or returned value is min plus progress, and setProgress subtracts min again. The
 * bottom label follows the value while dragging, and progress changes and touch releases go to one
 * optional listener.
 */
package com.realsil.sdk.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.realsil.android.bbproapplication.R;

public class AdvVeriticalSeekBar extends RelativeLayout {

    public AdvVeriticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(getContext(), R.layout.view_adv_ver_seekbar, this);
        topText = (TextView) findViewById(R.id.tv_top);
        bottomText = (TextView) findViewById(R.id.tv_bottom);

        seekBar = (VerticalSeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The label shows the offset value; with min -12 and progress 5 it reads "-7".
                bottomText.setText(String.valueOf(min + progress));
                if (listener != null) {
                    listener.onProgressChanged(seekBar, progress);
                }
            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AdvVeriticalSeekBar);
        if (a != null) {
            // Both bounds default to 0. The field initializers below run before this constructor
            // body, so they do not overwrite these values.
            max = a.getInt(R.styleable.AdvVeriticalSeekBar_maxValue, 0);
            min = a.getInt(R.styleable.AdvVeriticalSeekBar_minValue, 0);

            boolean isTopSwitcherVisible = a
                    .getBoolean(R.styleable.AdvVeriticalSeekBar_topTextVisible, false);
            if (isTopSwitcherVisible) {
                topText.setVisibility(View.VISIBLE);
            } else {
                topText.setVisibility(View.GONE);
            }
            // The top text is applied even when the label is hidden.
            topText.setText(a.getString(R.styleable.AdvVeriticalSeekBar_topText));

            boolean isBottomTextVisible = a
                    .getBoolean(R.styleable.AdvVeriticalSeekBar_bottomTextVisible, false);
            if (isBottomTextVisible) {
                bottomText.setVisibility(View.VISIBLE);
            } else {
                bottomText.setVisibility(View.GONE);
            }

            a.recycle();
        }
        // With max 12 and min -12 the bar gets 24 steps; a max below min leaves a range of 0.
        range = max - min;
        if (range < 0) {
            range = 0;
        }

        seekBar.setMax(range);
    }

    public int max = 0;
    public int min = 0;
    public int range = 0;
    public TextView topText;
    public TextView bottomText;
    public VerticalSeekBar seekBar;

    public interface ValueChangeListener {

        /**
         * progress is the bar's raw progress, starting at 0. Add min to get the displayed value.
         */
        void onProgressChanged(SeekBar seekBar, int progress);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public ValueChangeListener listener;

    /**
     * Both setters store the same single listener, so a later call replaces the earlier one.
     */
    public void setSeekBarListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    public void setAdvVeriticalSeekBarListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * getProgress and getGain return the same offset value.
     */
    public int getProgress() {
        return seekBar.getProgress() + min;
    }

    public int getGain() {
        return seekBar.getProgress() + min;
    }

    public void setTopText(String text) {
        topText.setText(text);
    }

    public void setBottomText(String text) {
        bottomText.setText(text);
    }

    public void setProgress(int progress) {
        // Takes a value on the min-to-max scale; with min -12, setProgress(0) puts the bar at step
        // 12.
        seekBar.setProgress(progress - min);
    }

    public void setMin(int min) {
        this.min = min;
        // The bar keeps its minimum of 0; only the offset and the range change.
        setMax(max);
    }

    /**
     * Changing max, or min through setMin, recomputes the range from both stored bounds, so they
     * can be set in either order.
     */
    public void setMax(int max) {
        this.max = max;
        range = max - min;
        if (range < 0) {
            range = 0;
        }
        seekBar.setMax(range);
    }
}
