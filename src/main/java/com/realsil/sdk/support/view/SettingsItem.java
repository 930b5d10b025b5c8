/*
 * Inflates a settings row with an optional logo, a title, a second title, a sub text, a right
 * arrow and three separator lines, and configures them from XML attributes. The position attribute
 * picks which separators show so rows can be stacked into a group. After inflation the text
 * setters change the title, second title and sub text, and the visibility setters show or hide the
 * second and sub texts.
 */
package com.realsil.sdk.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.realsil.sdk.core.utility.DensityUtils;

import com.realsil.android.bbproapplication.R;

public class SettingsItem extends RelativeLayout {

    /**
     * Kept as fields so the setters below can change them after construction; the logo, arrow and
     * separators are set up only from XML.
     */
    public TextView titleView;
    public TextView secondTitleView;
    public TextView subTextView;


    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(getContext(), R.layout.view_settings_item, this);
        ImageView logo = (ImageView) findViewById(R.id.iv_logo);
        titleView = (TextView) findViewById(R.id.tv_title);
        secondTitleView = (TextView) findViewById(R.id.tv_second_title);
        subTextView = (TextView) findViewById(R.id.tv_sub_title);
        ImageView arrowRight = (ImageView) findViewById(R.id.iv_arrow_right);
        View topSeparate = findViewById(R.id.separate_top);
        View middleSeparate = findViewById(R.id.separate_middle);
        View bottomSeparate = findViewById(R.id.separate_bottom);

        // Without attributes the row keeps the layout's defaults.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.SettingsItem);

            boolean isLogoVisible = a
                    .getBoolean(R.styleable.SettingsItem_isLogoVisible, false);
            if (isLogoVisible) {
                logo.setVisibility(View.VISIBLE);
                logo.setImageResource(a.getResourceId(R.styleable.SettingsItem_src, 0));
            } else {
                logo.setVisibility(View.GONE);
            }

            titleView.setText(a.getString(R.styleable.SettingsItem_text));
            // Colours default to black when not given.
            titleView.setTextColor(a.getColor(R.styleable.SettingsItem_textColor, Color.BLACK));
            // The size is read in pixels with a 16 px default and passed through
            // DensityUtils.px2sp because TextView.setTextSize(float) takes sp units.
            int textSize = a.getDimensionPixelSize(R.styleable.SettingsItem_textSize, 16);
            titleView.setTextSize(DensityUtils.px2sp(getContext(), textSize));

            // The second title is configured even when hidden, so showing it later with
            // setSecondTitleVisible needs no other calls.
            secondTitleView.setText(a.getString(R.styleable.SettingsItem_secondText));
            secondTitleView.setTextColor(a.getColor(R.styleable.SettingsItem_secondTextColor, Color.BLACK));
            int secondTextSize = a.getDimensionPixelSize(R.styleable.SettingsItem_secondTextSize, 16);
            secondTitleView.setTextSize(DensityUtils.px2sp(getContext(), secondTextSize));
            // A long second title is cut off with an ellipsis at its end.
            secondTitleView.setEllipsize(TextUtils.TruncateAt.END);

            boolean isSecondTextVisible = a
                    .getBoolean(R.styleable.SettingsItem_secondTextVisible, false);
            if (isSecondTextVisible) {
                secondTitleView.setVisibility(View.VISIBLE);
            } else {
                secondTitleView.setVisibility(View.GONE);
            }

            subTextView.setText(a.getString(R.styleable.SettingsItem_subText));
            subTextView.setTextColor(a.getColor(R.styleable.SettingsItem_subTextColor, Color.BLACK));
            int subTextSize = a.getDimensionPixelSize(R.styleable.SettingsItem_subTextSize, 16);
            subTextView.setTextSize(DensityUtils.px2sp(getContext(), subTextSize));
            // Default alignment is end and vertically centred.
            int gravity = a.getInteger(R.styleable.SettingsItem_subTextGravity, Gravity.END | Gravity.CENTER_VERTICAL);
            subTextView.setGravity(gravity);
            // A maxLines above 1 lets the sub text wrap; 1 or less keeps it to one line, and
            // either way overflow ends in an ellipsis.
            int maxLines = a.getInt(R.styleable.SettingsItem_subTextMaxLines, 1);
            subTextView.setMaxLines(maxLines);
            if (maxLines > 1) {
                subTextView.setSingleLine(false);
            } else {
                subTextView.setSingleLine(true);
            }
            subTextView.setEllipsize(TextUtils.TruncateAt.END);

            boolean isSubTextVisible = a
                    .getBoolean(R.styleable.SettingsItem_subTextVisible, false);
            if (isSubTextVisible) {
                subTextView.setVisibility(View.VISIBLE);
            } else {
                subTextView.setVisibility(View.GONE);
            }

            // A visibility of 0, 1 or 2 makes the arrow visible, invisible but still taking space,
            // or gone; any other value, including the default -1, falls back to isArrowVisible,
            // which defaults to true.
            int visibility = a.getInt(R.styleable.SettingsItem_visibility, -1);
            if (visibility == 0) {
                arrowRight.setVisibility(View.VISIBLE);
                // Without arrowSrc the blue single-choice arrow drawable is used.
                arrowRight.setImageResource(a
                        .getResourceId(R.styleable.SettingsItem_arrowSrc, R.drawable.arrow_single_choice_blue));
            } else if (visibility == 1) {
                arrowRight.setVisibility(View.INVISIBLE);
            } else if (visibility == 2) {
                arrowRight.setVisibility(View.GONE);
            } else {
                boolean isArrowRightVisible = a
                        .getBoolean(R.styleable.SettingsItem_isArrowVisible, true);
                if (isArrowRightVisible) {
                    arrowRight.setVisibility(View.VISIBLE);
                    arrowRight.setImageResource(a
                            .getResourceId(R.styleable.SettingsItem_arrowSrc, R.drawable.arrow_single_choice_blue));
                } else {
                    arrowRight.setVisibility(View.GONE);
                }
            }

            // Top shows the top and middle lines, middle only the middle line, bottom only the
            // bottom line, alone the top and bottom lines; any other value, including the default
            // -1, shows none.
            int position = a.getInt(R.styleable.SettingsItem_position, -1);
            if (position == 0) { //top
                topSeparate.setVisibility(View.VISIBLE);
                middleSeparate.setVisibility(View.VISIBLE);
                bottomSeparate.setVisibility(View.GONE);
            } else if (position == 1) { //middle
                topSeparate.setVisibility(View.GONE);
                middleSeparate.setVisibility(View.VISIBLE);
                bottomSeparate.setVisibility(View.GONE);
            } else if (position == 2) { //bottom
                topSeparate.setVisibility(View.GONE);
                middleSeparate.setVisibility(View.GONE);
                bottomSeparate.setVisibility(View.VISIBLE);
            } else if (position == 3) { //alone
                topSeparate.setVisibility(View.VISIBLE);
                middleSeparate.setVisibility(View.GONE);
                bottomSeparate.setVisibility(View.VISIBLE);
            } else { //default
                topSeparate.setVisibility(View.GONE);
                middleSeparate.setVisibility(View.GONE);
                bottomSeparate.setVisibility(View.GONE);
            }

            // The TypedArray is released only after every attribute is read and must not be used
            // afterwards.
            a.recycle();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSecondTitle(String text) {
        secondTitleView.setText(text);
    }

    /**
     * GONE also removes the view's space from the layout.
     */
    public void setSecondTitleVisible(boolean isSecondTitleVisible) {
        if (isSecondTitleVisible) {
            secondTitleView.setVisibility(View.VISIBLE);
        } else {
            secondTitleView.setVisibility(View.GONE);
        }
    }

    public void setSubTitle(String text) {
        subTextView.setText(text);
    }

    /**
     * This overload reads the int as a string resource id.
     */
    public void setSubTitle(int resId) {
        subTextView.setText(resId);
    }

    /**
     * This overload keeps any styling spans in the text; a String argument still goes to the
     * String overload.
     */
    public void setSubTitle(CharSequence text) {
        subTextView.setText(text);
    }

    public void setSubTitleVisible(boolean isSubTitleVisible) {
        if (isSubTitleVisible) {
            subTextView.setVisibility(View.VISIBLE);
        } else {
            subTextView.setVisibility(View.GONE);
        }
    }

    public void setSubTextColor(int color) {
        subTextView.setTextColor(color);
    }

    public String getSubText() {
        // toString drops any styling, giving only the plain characters.
        return subTextView.getText().toString();
    }
}
