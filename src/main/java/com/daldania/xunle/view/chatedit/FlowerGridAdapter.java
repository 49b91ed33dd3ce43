/*
 * Shows each FlowerInfo as one centered TextView with its icon above its text, so each cell needs
 * only a single view.
 */
package com.daldania.xunle.view.chatedit;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The gifts that can be sent: icon above its label.
 */
public class FlowerGridAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<FlowerInfo> flowers;

	public FlowerGridAdapter(Context context, ArrayList<FlowerInfo> flowers) {
		this.context = context;
		this.flowers = flowers;
	}

	@Override
	public int getCount() {
		return flowers.size();
	}

	@Override
	public Object getItem(int position) {
		return flowers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		FlowerInfo flower = flowers.get(position);
		cell.setGravity(Gravity.CENTER);
		// The id fills only the top slot, and zero leaves the other sides empty; intrinsic bounds
		// keep the drawable at its natural size.
		cell.setCompoundDrawablesWithIntrinsicBounds(0, flower.getIconResId(), 0, 0);
		cell.setText(flower.getInfoString());
		return cell;
	}
}
