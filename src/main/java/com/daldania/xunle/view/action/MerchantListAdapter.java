/*
 * Supplies rows for a ListView of merchants, each showing photo, name, price, follower count,
 * region, categories and distance. Row views are recycled through a ViewHolder kept in the view's
 * tag. Each row's go button broadcasts MERCHANT_SELECT_FINISH with that merchant's id and name.
 * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged for
 * the rows to refresh.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.MerchantInfo;
import com.daldania.xunle.util.imagecache.ImageLoader;

import java.util.List;

public class MerchantListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MerchantInfo> dataList = null;
	private Context context;
	private ListView listView;
	private ImageLoader asyncImageLoader;

	/**
	 * The list is stored as given and must not be null, since getCount calls size() on it.
	 */
	public MerchantListAdapter(Context context, List<MerchantInfo> data, ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		this.dataList = data;
		this.listView = listView;
		
		this.asyncImageLoader = ImageLoader.getInstance();
		// 这里会更新
		setAsynLoadMode();
	}
	
	/**
	 * Binds the shared image loader to the list view, then asks the list to redraw its rows.
	 */
	public void setAsynLoadMode() {
		if (asyncImageLoader != null) {
			asyncImageLoader.bind(listView, null);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int pos) {
		return dataList.get(pos);
	}

	/**
	 * The position doubles as the id, so ids follow positions and change when items are inserted
	 * or removed.
	 */
	public long getItemId(int pos) {
		return pos;
	}

	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means a new row: it is inflated and its views are cached in a holder.
		// A recycled row reuses the holder from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.merchant_list_item, null);

			viewHolder.item_imageview = (ImageView) convertView.findViewById(R.id.merchant_item_imageview);
			viewHolder.name_textview = (TextView) convertView.findViewById(R.id.merchant_item_name_textview);
			viewHolder.avg_textview = (TextView) convertView.findViewById(R.id.merchant_item_avg_textview);
			viewHolder.focus_num_textview = (TextView) convertView.findViewById(R.id.merchant_item_focus_num_textview);
			viewHolder.address_textview = (TextView) convertView.findViewById(R.id.merchant_item_adress_textview);
			viewHolder.cuisine_textview = (TextView) convertView.findViewById(R.id.merchant_item_cuisine_textview);
			viewHolder.distance_textview = (TextView) convertView.findViewById(R.id.merchant_item_distance_textview);
			viewHolder.go_layout = (RelativeLayout) convertView.findViewById(R.id.merchant_item_go_layout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final MerchantInfo item = dataList.get(pos);
		if (item != null) {
			viewHolder.item_imageview.setTag(item.getPhotoUrl());

			asyncImageLoader.displayWithPlaceholder(item.getPhotoUrl(), viewHolder.item_imageview, R.drawable.default_image_bg);

			viewHolder.name_textview.setText(item.getName());
			viewHolder.avg_textview.setText("¥" + item.getAvgPrice());
			
			
			// Follower count with a suffix, e.g. 12 shows as "12人关注".
			viewHolder.focus_num_textview.setText(item.getFocusCount() + "人关注");
			// Rows show getRegions in the address view, whereas the detail page shows getAddress.
			viewHolder.address_textview.setText(item.getRegions());
			viewHolder.cuisine_textview.setText(item.getCategories());
			viewHolder.distance_textview.setText(item.getDistance());

			// The listener is replaced on every bind, so a recycled row broadcasts the merchant it
			// currently shows rather than the one it was created for. Unlike the detail page, the
			// adapter closes nothing after broadcasting.
			viewHolder.go_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent("MERCHANT_SELECT_FINISH");
					if (item != null) {
						intent.putExtra("MERCHANT_SELECT_FINISH_ID", item.getId());
						intent.putExtra("MERCHANT_SELECT_FINISH_NAME", item.getName());
						context.sendBroadcast(intent);
					}
				}
			});

		}

		return convertView;
	}
	
	/**
	 * Static nested class, so holders keep no reference to the adapter. There is one holder per
	 * inflated row.
	 */
	private static class ViewHolder {
		ImageView item_imageview;
		TextView name_textview;
		TextView avg_textview;
		TextView focus_num_textview;
		TextView address_textview;
		TextView cuisine_textview;
		TextView distance_textview;
		RelativeLayout go_layout;
	}

}
