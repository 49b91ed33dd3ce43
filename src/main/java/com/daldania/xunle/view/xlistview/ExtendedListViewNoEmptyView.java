/*
 * Subclass whose only change is calling setListNoneShow(false) in the two-argument constructor,
 * after the parent has finished its own setup from the layout attributes.
 */
package com.daldania.xunle.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ExtendedListView that shows no notice when its list is empty.
 */
public class ExtendedListViewNoEmptyView extends ExtendedListView {

    public ExtendedListViewNoEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setListNoneShow(false);
    }
}
