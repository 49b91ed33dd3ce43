/*
 * Shows one row per album key, with the album name, how many paths its list holds and a thumbnail
 * of the last path in that list. The key list is copied when the adapter is built, while the
 * key-to-paths map is kept by reference. Tapping a row passes the key and its path list to
 * listItemSelect on the hosting activity, so the Context given must be an AlbumActivity.
 */
package com.daldania.xunle.view.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.util.imagecache.ImageLoader2;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumListViewAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Own copy of the keys: the row count and order stay fixed even if the caller later changes
	 * the list it passed in.
	 */
	private ArrayList<String> mapKeys = new ArrayList<String>();

	private HashMap<String, ArrayList<String>> albumDataList;

	public AlbumListViewAdapter(Context context,
			ArrayList<String> listMapKeys,
			HashMap<String, ArrayList<String>> softCategoryAppList) {

		mContext = context;

		mapKeys.clear();
		mapKeys.addAll(listMapKeys);

		albumDataList = softCategoryAppList;
	}

	@Override
	public int getCount() {

		return mapKeys.size();
	}

	@Override
	public Object getItem(int position) {
		return mapKeys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent1) {
		AlbumHolder holder;
		if (convertView == null) {
			holder = new AlbumHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.albumlist_item, null);

			holder.img_lastImage = (ImageView) convertView
					.findViewById(R.id.img_albumImage);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tv_count = (TextView) convertView
					.findViewById(R.id.tv_count);
			
			convertView.setTag(holder);
		} else {
			holder = (AlbumHolder) convertView.getTag();
		}
		
		// Stays as this value when the key has no path list; the "default" check below then shows
		// the add icon, and the count shows 0.
		String imagePath = "camera_default";
		if (mapKeys != null && mapKeys.size() > position) {
			ArrayList<String> path = albumDataList.get(mapKeys.get(position));
			if (path != null) {
				// The last path in the album's list is used as the row's thumbnail.
				imagePath = path.get(path.size() - 1);
			}
		
			holder.tv_name.setText(mapKeys.get(position).toString());
			holder.tv_count.setText(String.valueOf(path != null ? path.size() : 0));
		}
		if (imagePath.contains("default")) {
			holder.img_lastImage.setImageResource(R.drawable.issue_button_add);
		}else {
			// Loads the image at 100x100, showing the add icon until it arrives.
			ImageLoader2.getInstance(mContext).displayImage(holder.img_lastImage, imagePath, R.drawable.issue_button_add, 100, 100);
		}

		// Rows are recycled, so a new listener is set on every bind; it captures this call's
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((AlbumActivity) mContext).listItemSelect(mapKeys.get(position), albumDataList.get(mapKeys.get(position)));
			}
		});

		return convertView;
	}

	class AlbumHolder {
		private ImageView img_lastImage;
		private TextView tv_name;
		private TextView tv_count;
	}
}
