/*
 * Builds a horizontal row of an ImageView and a TextView and copies android:text from the XML into
 * the label. It keeps a checked flag that setCheckStatus mirrors into the icon, the text color and
 * the selected state.
 */
package com.daldania.xunle.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A check mark and a label (android:text) acting as one choice of a group; the screen sets the
 * checked state of each choice.
 */
public class TextImageMixedView extends LinearLayout {
    private final ImageView image;
    private final TextView text;
    private boolean checked;

    public TextImageMixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        image = new ImageView(context);
        text = new TextView(context);
        addView(image);
        addView(text);
        // Reads only android:text from the inflated attributes; recycle releases the array once
        // the value is copied.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        text.setText(a.getText(0));
        a.recycle();
        // Runs after both children exist, so every new view starts unchecked with a gray label.
        setCheckStatus(false);
    }

    public boolean getCheckStatus() {
        return checked;
    }

    public void setCheckStatus(boolean checked) {
        this.checked = checked;
        // The selected state lets background selectors on this view follow the checked flag.
        setSelected(checked);
        image.setImageResource(checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        text.setTextColor(checked ? Color.rgb(0xff, 0x66, 0x00) : Color.GRAY);
    }

    public void setText(CharSequence s) {
        text.setText(s);
    }
}
