/*
 * Turns a list of drawable ids into fixed-size icon cells for one page of a face grid; position i
 * shows the drawable at index i.
 */
package com.daldania.xunle.view.chatedit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page of the face panel: an icon per drawable id.
 */
public class FaceGridAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<Integer> drawableIds;

	public FaceGridAdapter(Context context, ArrayList<Integer> drawableIds) {
		this.context = context;
		this.drawableIds = drawableIds;
	}

	@Override
	public int getCount() {
		return drawableIds.size();
	}

	@Override
	public Object getItem(int position) {
		return drawableIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView face = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// 36 dp square; at density 3 each cell is 108 by 108 px.
		int side = (int) (36 * context.getResources().getDisplayMetrics().density);
		// Set on every bind, so a recycled cell keeps the same size; CENTER_INSIDE only shrinks an
		// icon that is larger than the cell.
		face.setLayoutParams(new AbsListView.LayoutParams(side, side));
		face.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		face.setImageResource(drawableIds.get(position));
		return face;
	}
}
