/*
 * Shows each album path as a square cell holding an image and a toggle at its top-right corner,
 * checked when the path is in selectedPaths. Tapping the toggle passes the toggle, position, path
 * and new checked state to the listener. The adapter never edits selectedPaths itself, so the
 * listener must update it and can reset the toggle if it refuses the choice.
 */
package com.daldania.xunle.view.dynamic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.daldania.xunle.R;
import com.daldania.xunle.util.imagecache.ImageLoader2;

import java.util.ArrayList;

/**
 * The album's images, each with a toggle that shows whether it is among the selected paths;
 * tapping the toggle reports it to the listener, which decides whether the choice stands.
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	public interface OnItemClickListener {
		void onItemClick(ToggleButton tb, int position, String path, boolean isChecked);
	}

	private final Context context;
	private final ArrayList<String> allPaths;
	private final ArrayList<String> selectedPaths;
	private OnItemClickListener listener;

	public AlbumGridViewAdapter(Context context, ArrayList<String> allPaths, ArrayList<String> selectedPaths) {
		this.context = context;
		this.allPaths = allPaths;
		this.selectedPaths = selectedPaths;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return allPaths == null ? 0 : allPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return allPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FrameLayout cell = (FrameLayout) convertView;
		if (cell == null) {
			// A third of the screen width; on a 1080 px screen the cell is 360 px and the toggle
			// 120 px. This is computed only when a cell is created, so reused cells keep their
			// size.
			int side = context.getResources().getDisplayMetrics().widthPixels / 3;
			cell = new FrameLayout(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(side, side));
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(image, new FrameLayout.LayoutParams(side, side));
			ToggleButton toggle = new ToggleButton(context);
			toggle.setTextOn("✓");
			toggle.setTextOff("");
			cell.addView(toggle, new FrameLayout.LayoutParams(side / 3, side / 3, Gravity.TOP | Gravity.RIGHT));
		}
		// Children are read back by index: 0 is the image and 1 the toggle, in the order they were
		// added above.
		ImageView image = (ImageView) cell.getChildAt(0);
		final ToggleButton toggle = (ToggleButton) cell.getChildAt(1);
		final String path = allPaths.get(position);
		ImageLoader2.getInstance(context).displayImage(image, path, R.drawable.issue_button_add, 100, 100);
		// Set from selectedPaths on every bind, so a recycled cell never keeps another path's
		// checked state, and a toggle the listener leaves unconfirmed reverts on the next refresh.
		toggle.setChecked(selectedPaths != null && selectedPaths.contains(path));
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// ToggleButton flips its state before calling the click listener, so isChecked
					// is the state after the tap.
					listener.onItemClick(toggle, position, path, toggle.isChecked());
				}
			}
		});
		return cell;
	}
}
