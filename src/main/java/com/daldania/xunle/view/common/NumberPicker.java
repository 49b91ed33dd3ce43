/*
 * Adds no behavior; layouts can name this class and get the platform android.widget.NumberPicker
 * unchanged.
 */
package com.daldania.xunle.view.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's number picker: the platform one, which now has everything the old backport added.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
