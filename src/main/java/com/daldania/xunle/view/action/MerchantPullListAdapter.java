/*
 * Adapts a list of strings into padded TextView rows for a drop-down list and tracks one selected
 * index. A tap on a row first records it as selected and refreshes the list, then tells the
 * registered listener, so the highlight is already correct when the listener runs. Callers can
 * also set the selection themselves, with or without a refresh.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Text rows of a drop-down menu; the selected row gets its own background, and row clicks go to
 * the adapter's listener, which also marks that row selected.
 */
public class MerchantPullListAdapter extends BaseAdapter {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<String> list;
    private final int selectedBgRes;
    private final int itemSelectorRes;
    private float textSize = 15f;
    /**
     * -1 matches no row, so no row shows the selected background until a position is set.
     */
    private int selectedPosition = -1;
    private OnItemClickListener onItemClickListener;

    public MerchantPullListAdapter(Context context, List<String> list, int selectedBgRes, int itemSelectorRes) {
        this.context = context;
        this.list = list;
        this.selectedBgRes = selectedBgRes;
        this.itemSelectorRes = itemSelectorRes;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every visible row, so the old row loses the selected background and the new one
        // gains it.
        notifyDataSetChanged();
    }

    /**
     * Leaves visible rows as they are; the highlight changes only on the next rebind, so use this
     * when the caller refreshes the list itself.
     */
    public void setSelectedPositionNoNotify(int position) {
        selectedPosition = position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a TextView; anything else is replaced with a new
        // one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 10 dp in pixels; at density 2 this is 20 px, giving 40 px of left padding and 20 px on
        // the other sides.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad * 2, pad, pad, pad);
        row.setTextSize(textSize);
        row.setText(list.get(position));
        // Set on every bind because a recycled row keeps the background of the position it showed
        // before.
        row.setBackgroundResource(position == selectedPosition ? selectedBgRes : itemSelectorRes);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection and refresh happen before the listener is called.
                setSelectedPosition(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return row;
    }
}
