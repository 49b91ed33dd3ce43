/*
 * Lays out 80 dp square cells for a list of image names. The add cell shows a local drawable.
 * Every other name is turned into a URL and handed to the shared image loader, with
 * default_image_bg given as its fallback resource.
 */
package com.daldania.xunle.view.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldania.xunle.R;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;

import java.util.ArrayList;

/**
 * Thumbnails of a group dynamic's images by name; the entry "camera_default" is the add cell.
 */
public class GroupDynamicImageAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<String> imageNames;

	public GroupDynamicImageAdapter(Context context, ArrayList<String> imageNames) {
		this.context = context;
		this.imageNames = imageNames;
	}

	@Override
	public int getCount() {
		return imageNames.size();
	}

	@Override
	public Object getItem(int position) {
		return imageNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		int side = (int) (80 * context.getResources().getDisplayMetrics().density);
		image.setLayoutParams(new AbsListView.LayoutParams(side, side));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String name = imageNames.get(position);
		// The match is exact, so a name that merely contains camera_default is loaded as an image,
		// not shown as the add cell.
		if ("camera_default".equals(name)) {
			image.setImageResource(R.drawable.issue_button_add);
		} else {
			// Recycled cells are rebound on every call, so the loader always gets the current view
			// paired with the current name.
			ImageLoader.getInstance().displayWithResource(ImageUrlUtil.getHeadImageUrl(name, true), image,
					R.drawable.default_image_bg);
		}
		return image;
	}
}
