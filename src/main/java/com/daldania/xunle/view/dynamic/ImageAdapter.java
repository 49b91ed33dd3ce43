/*
 * Shows each bitmap of an array as a square cell in a Gallery, in array order, with the position
 * doubling as the item id.
 */
package com.daldania.xunle.view.dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Gallery cells of the frames taken from a video (the path only names where they came from).
 */
public class ImageAdapter extends BaseAdapter {
	private final Context context;
	private final Bitmap[] thumbs;

	public ImageAdapter(Context context, String videoPath, Bitmap[] thumbs) {
		this.context = context;
		this.thumbs = thumbs;
	}

	@Override
	public int getCount() {
		// The array must not be null; its length is the number of cells.
		return thumbs.length;
	}

	@Override
	public Object getItem(int position) {
		return thumbs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// Cells are a fixed 60 dp square, for example 90 px at density 1.5, and center-crop trims
		// frames of other shapes to fit.
		int side = (int) (60 * context.getResources().getDisplayMetrics().density);
		image.setLayoutParams(new Gallery.LayoutParams(side, side));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageBitmap(thumbs[position]);
		return image;
	}
}
