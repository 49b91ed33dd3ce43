/*
 * Binds a list of map points of interest to rows showing a title, a snippet, the distance in km
 * and a radio button, and keeps at most one row selected. Selection lives in states, keyed by row
 * position as a string. The row click listener and selectItem both clear every entry, set one and
 * call notifyDataSetChanged, so getView redraws each radio from the map.
 */
package com.daldania.xunle.view.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.daldania.xunle.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class LocationListAdapter extends BaseAdapter {

	private List<PoiItem> poiItems; // 数据源
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Public so callers can read the selection; a position is selected when its value is true.
	 */
	public HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	public LocationListAdapter(Context context, List<PoiItem> poiItems) {
		this.mContext = context;
		this.poiItems = poiItems;
		this.inflater = LayoutInflater.from(context);
		// Seeds false for each position present at construction; positions added later get their
		// entry in getView.
		for (int i = 0; i < poiItems.size(); i++) {
			states.put(String.valueOf(i), false);
		}
	}

	@Override
	public int getCount() {
		return poiItems.size();
	}

	@Override
	public Object getItem(int position) {
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.location_list_item, null);
			holder = new ViewHolder();
			holder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
			holder.detailTextView = (TextView) convertView.findViewById(R.id.detail_textview);
			holder.distanceTextView = (TextView) convertView.findViewById(R.id.distance_textview);
			convertView.setTag(holder); //给View添加一个格外的数据
		} else {
			holder = (ViewHolder) convertView.getTag(); //把数据取出来
		}

		// Looked up on every bind rather than cached with the other views in the holder.
		holder.radioButton = (RadioButton) convertView.findViewById(R.id.select_radiobutton);

		PoiItem poiItem = poiItems.get(position);
		holder.titleTextView.setText( poiItem.getTitle());
		holder.detailTextView.setText(poiItem.getSnippet());
		StringBuffer sb = new StringBuffer();
		// Scales the distance by 0.001 and rounds half up to two places, so 1234 gives "1.23km",
		// and 500 gives "0.50km" because the scale keeps trailing zeros.
		BigDecimal bd = new BigDecimal(poiItem.getDistance()*0.001);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		sb.append(bd.toString()).append("km");
		holder.distanceTextView.setText(sb);
		holder.radioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//重置，确保最多只有一项被选中
				for (String key : states.keySet()) {
					states.put(key, false);
				}
				// Stores the button's state after the click; the redraw that follows unchecks
				// every other row.
				states.put(String.valueOf(position), holder.radioButton.isChecked());
				LocationListAdapter.this.notifyDataSetChanged();
			}
		});

		holder.radioButton.setChecked(Boolean.TRUE.equals(states.get(String.valueOf(position))));

		boolean res = false;
		// A missing entry is stored as false, so each bound position ends up with a key that the
		// reset loops clear.
		if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
			res = false;
			states.put(String.valueOf(position), false);
		} else
			res = true;

		holder.radioButton.setChecked(res);

		return convertView;
	}

	/**
	 *设置选中的radio的Position
	 */
	public void selectItem(int position) {
		// Uses the same reset-then-set as the row click but always selects; a position outside the
		// list still gets a true entry.
		for (String key : states.keySet()) {
			states.put(key, false);
		}
		states.put(String.valueOf(position), true);
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView titleTextView;
		TextView detailTextView;
		TextView distanceTextView;
		RadioButton radioButton;
	}

}
