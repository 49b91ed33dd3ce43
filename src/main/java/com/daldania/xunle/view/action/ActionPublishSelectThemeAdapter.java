/*
 * Renders each TaggedLink as a theme image with a check mark shown only for the selected entry. It
 * keeps the list reference passed to its constructor rather than copying it, so selection changes
 * made by the owning activity appear after notifyDataSetChanged. Images are fetched through the
 * shared ImageLoader, with a default background shown until they load.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.TaggedLink;
import com.daldania.xunle.util.imagecache.ImageLoader;

import java.util.ArrayList;

public class ActionPublishSelectThemeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<TaggedLink> dataList = null;
	private ImageLoader asyncImageLoader;

	public ActionPublishSelectThemeAdapter(Context context,
			ArrayList<TaggedLink> dataList, ImageLoader asyncImageLoader) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.asyncImageLoader = asyncImageLoader;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// Rows are recycled: a new row is inflated only when none is supplied, and its two image
		// views are cached in the tag for reuse.
		if (null == convertView) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.action_select_theme_item_view, null);
			viewholder.theme_img = (ImageView) convertView
					.findViewById(R.id.action_select_theme_img);
			viewholder.check_img = (ImageView) convertView
					.findViewById(R.id.action_select_check_img);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		TaggedLink bean = dataList.get(position);
		// Binding happens only for non-null entries.
		if (null != bean) {
			// The image address is url, then title, a dot and subtitle; for example, url "img/",
			// title "beach" and subtitle "png" give "img/beach.png".
			String url = bean.getUrl() + bean.getTitle() + "."
					+ bean.getSubtitle();
			this.asyncImageLoader.displayWithPlaceholder(url,
					viewholder.theme_img, R.drawable.act_publish_bg_default);
			// The check mark is set both ways because a recycled row may still show an earlier
			// row's state.
			if (bean.isSelected()) {
				viewholder.check_img.setVisibility(View.VISIBLE);
			} else {
				viewholder.check_img.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView theme_img;
		ImageView check_img;
	}
}
