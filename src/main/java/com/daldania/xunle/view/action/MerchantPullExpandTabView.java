/*
 * Draws a row of equal-width toggle tabs, each opening its panel in a PopupWindow under the row.
 * The popup listens for its own dismissal to clear the open index and uncheck the tab, so the
 * row's state always follows the popup. Clicking the open tab closes it, and clicking another one
 * closes the old panel first.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * A row of tabs, each opening its own drop-down panel under the row; one panel is open at a time.
 */
public class MerchantPullExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {
    private final ArrayList<ToggleButton> tabs = new ArrayList<ToggleButton>();
    /**
     * Replaced as a whole by setValue; its indices must match the tab indices.
     */
    private ArrayList<View> panels = new ArrayList<View>();
    private PopupWindow popup;
    /**
     * -1 means no panel is open.
     */
    private int openIndex = -1;

    public MerchantPullExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Rebuilds the tabs from the titles; panels needs at least as many entries as titles or
     * opening a later tab throws.
     */
    public void setValue(ArrayList<String> titles, ArrayList<View> panels) {
        this.panels = panels;
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            ToggleButton tab = new ToggleButton(getContext());
            tab.setTextOn(titles.get(i));
            tab.setTextOff(titles.get(i));
            tab.setChecked(false);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(index);
                }
            });
            tabs.add(tab);
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void toggle(int index) {
        // Compared before onPressBack, because dismissing runs onDismiss, which resets openIndex
        // to -1. If tab 1 is open, clicking tab 1 only closes it, while clicking tab 2 closes 1
        // and opens 2.
        boolean reopen = openIndex != index;
        onPressBack();
        if (!reopen) {
            return;
        }
        View panel = panels.get(index);
        // A view can have only one parent, so the panel is detached from any earlier popup
        // container before reuse.
        if (panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        popup = new PopupWindow(panel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // With the background set and outside touches enabled, a touch outside the panel can close
        // it and run onDismiss.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(this);
        // The index is set before showing, so a dismissal always finds the tab to uncheck.
        openIndex = index;
        tabs.get(index).setChecked(true);
        // Panels of type MerchantPullViewBaseAction get show() before the popup appears and hide()
        // in onDismiss.
        if (panel instanceof MerchantPullViewBaseAction) {
            ((MerchantPullViewBaseAction) panel).show();
        }
        // The popup is anchored under this tab row.
        popup.showAsDropDown(this);
    }

    /** Closes the open panel; false when none was open. */
    public boolean onPressBack() {
        // Dismissing calls onDismiss, which resets the tab and the index.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onDismiss() {
        // Guarded because onDismiss may run when no tab is recorded as open.
        if (openIndex >= 0) {
            tabs.get(openIndex).setChecked(false);
            View panel = panels.get(openIndex);
            if (panel instanceof MerchantPullViewBaseAction) {
                ((MerchantPullViewBaseAction) panel).hide();
            }
        }
        openIndex = -1;
    }

    public String getTitle(int index) {
        // The title is read back from the on-state text, which setTitle keeps equal to the
        // off-state text.
        return tabs.get(index).getTextOn().toString();
    }

    public void setTitle(String title, int index) {
        ToggleButton tab = tabs.get(index);
        tab.setTextOn(title);
        tab.setTextOff(title);
        // Setting the unchanged checked state makes the ToggleButton redraw with the new text.
        tab.setChecked(tab.isChecked());
    }
}
