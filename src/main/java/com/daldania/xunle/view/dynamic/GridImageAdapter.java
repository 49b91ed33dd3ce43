/*
 * Feeds a grid of square image cells from a list of file paths that the caller owns, so changes to
 * that list show once the caller notifies the adapter. Each cell is sized to the grid's column
 * width. Real images are loaded as thumbnails at that same size, not at full resolution.
 */
package com.daldania.xunle.view.dynamic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldania.xunle.R;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.view.common.FullHeightGridView;

import java.util.ArrayList;

/**
 * The local images picked for a new dynamic; a path containing "default" is the add tile.
 * getItem gives the path.
 */
public class GridImageAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<String> paths;
	private final FullHeightGridView grid;

	public GridImageAdapter(Context context, ArrayList<String> paths, FullHeightGridView grid) {
		this.context = context;
		this.paths = paths;
		this.grid = grid;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of a crash.
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// Before the grid has measured its columns, the width reads 0, so a fallback of 80 dp is
		// used; at density 2 that is 160 px per side.
		int side = grid.getColumnWidth() > 0 ? grid.getColumnWidth()
				: (int) (80 * context.getResources().getDisplayMetrics().density);
		image.setLayoutParams(new AbsListView.LayoutParams(side, side));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String path = paths.get(position);
		if (path.contains("default")) {
			image.setImageResource(R.drawable.issue_button_add);
		} else {
			image.setImageBitmap(BitmapUtil.loadThumbnail(path, side, side));
		}
		return image;
	}
}
