/*
 * Rebuilds all children from the adapter on each setAdapter call.
 */
package com.daldania.xunle.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Vertical LinearLayout filled from an adapter, one child per item; a null adapter clears it.
 */
public class LinearLayoutForListView extends LinearLayout {

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is null every time, so each item gets a fresh view. Later changes to the
            // adapter show only after setAdapter is called again, since no observer is registered.
            addView(adapter.getView(i, null, this));
        }
    }
}
