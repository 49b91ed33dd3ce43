/*
 * Adapts a list of ActionDistrict entries to centered text cells in a grid showing each district's
 * name.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldania.xunle.model.ActionDistrict;

import java.util.ArrayList;

/**
 * Grid cells naming the hot districts.
 */
public class MerchantHotGrideViewAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ActionDistrict> districts;

    public MerchantHotGrideViewAdapter(Context context, ArrayList<ActionDistrict> districts) {
        this.context = context;
        this.districts = districts;
    }

    @Override
    public int getCount() {
        return districts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ActionDistrict object itself, not its name.
        return districts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only if it is a TextView; otherwise a new one is made.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 16, 0, 16);
        // The text is reset on every call because a recycled cell may still show another district.
        cell.setText(districts.get(position).getDistrictName());
        return cell;
    }
}
