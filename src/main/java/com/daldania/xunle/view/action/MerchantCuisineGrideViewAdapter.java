/*
 * Adapts a list of cuisine names to centered text cells in a grid.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid cells naming the cuisines.
 */
public class MerchantCuisineGrideViewAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> cuisines;

    public MerchantCuisineGrideViewAdapter(Context context, ArrayList<String> cuisines) {
        this.context = context;
        this.cuisines = cuisines;
    }

    @Override
    public int getCount() {
        return cuisines.size();
    }

    @Override
    public Object getItem(int position) {
        return cuisines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only if it is a TextView; otherwise a new one is made.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Gravity, padding and text are set on every call because a recycled cell may come from
        // another position.
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 16, 0, 16);
        cell.setText(cuisines.get(position));
        return cell;
    }
}
