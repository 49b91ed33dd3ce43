/*
 * Binds a list of ActionInfo entries to rows of the nearby-activities list, filling the avatar,
 * name, sex badge, age, bean reward, cover, title, cost mode, counts and distance. Rows are
 * recycled through an ActionHolder stored as the row's tag. Images load asynchronously through the
 * shared ImageLoader, which is bound to the list view in the constructor and again whenever the
 * activity calls setAsynLoadMode from onResume. Distance is computed from the MapLocMediator's
 * current location each time a row is drawn, so a redrawn row reflects the newest location.
 */
package com.daldania.xunle.view.nearby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.model.ActionInfo;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.DistanceUtils;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;

import java.util.List;

/**
 * Activity:发现活动 
 * 功能描述：发现活动列表的适配器
 *
 */
public class NearbyActionListAdapter extends BaseAdapter {
	private Context context;
	private MapLocMediator mapLocMediator;
	private LayoutInflater inflater = null;
	/**
	 * Kept by reference: the activity appends to this same list for load-more and then calls
	 * notifyDataSetChanged.
	 */
	private List<ActionInfo> items = null;
	private ImageLoader asyncImageLoader;
	private ListView listView;
	
	/**
	 * Valid only within one getView call; it is reassigned at its start.
	 */
	ActionHolder holder;
	
	public NearbyActionListAdapter(Context context, List<ActionInfo> items, ListView listView, MapLocMediator mapLocMediator) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
		this.listView = listView;
		this.mapLocMediator = mapLocMediator;
		this.asyncImageLoader = ImageLoader.getInstance();
    	
    	setAsynLoadMode();
	}
	
	public void setAsynLoadMode() {
		if (asyncImageLoader != null) {
			// Binds the singleton loader to this list view, then redraws all rows so that their
			// images are requested again.
			asyncImageLoader.bind(listView, null);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids do not stay with an item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {   
			convertView = inflater.inflate(R.layout.action_nearby_list_item_view, null);
			
			holder = new ActionHolder();
			
			holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.parentLayout);
			
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
			
			holder.nameTextView = (TextView) convertView.findViewById(R.id.action_nearby_item_name);
			
			holder.sexLayout = (LinearLayout) convertView.findViewById(R.id.action_nearby_item_sal);
			
			holder.ageTextView = (TextView) convertView.findViewById(R.id.action_nearby_item_age);
			
			holder.beansTextView = (TextView) convertView.findViewById(R.id.action_nearby_item_beans);
			
			holder.themeImageView = (ImageView) convertView.findViewById(R.id.action_nearby_item_img);
			
			holder.descTextView = (TextView) convertView.findViewById(R.id.action_nearby_item_desc);
			
			holder.costTextView = (TextView) convertView.findViewById(R.id.action_nearby_item_cost);
			
			holder.priceTextView = (TextView) convertView.findViewById(R.id.action_nearby_item_price_num);
			
			holder.heartTextView = (TextView) convertView.findViewById(R.id.action_nearby_item_heart_num);
			
			holder.discussTextView = (TextView) convertView.findViewById(R.id.action_nearby_item_discuss_num);
			
			holder.distanceTextView = (TextView) convertView.findViewById(R.id.action_nearby_item_distance_text);
			
			convertView.setTag(holder);
		} else {
			holder = (ActionHolder) convertView.getTag();
			// A recycled row still shows the previous entry's avatar; resetting it first keeps
			// that image from appearing while the new one loads.
			holder.avatarImageView.setImageResource(R.drawable.avatar_default_circle);
		}
		
		ActionInfo item = items.get(position);
		if (item != null) {
			String avatarUrl = ImageUrlUtil.getAvatarUrl150(item.getPublishUid(), item.getOrganizer());
			holder.avatarImageView.setTag(avatarUrl);
			asyncImageLoader.displayWithPlaceholder(avatarUrl, holder.avatarImageView, R.drawable.avatar_default);
			
			holder.nameTextView.setText(item.getContact());
			
			//1:man  0:female
			if (item.getCapacity() == 0) {
				holder.sexLayout.setBackgroundResource(R.drawable.action_list_item_sex_female);
			} else {
				holder.sexLayout.setBackgroundResource(R.drawable.action_list_item_sex_man);
			}
			holder.ageTextView.setText(String.valueOf(DateUtil.getAge(item.getBirthday())));
			
			// Bean type 1 shows the common_get text, the count, then the common_bean text; for 5
			// beans that is the prefix, "5", then the suffix. Type 2 uses common_send instead,
			// while 0 and any other value hide the view.
			int beanValue = item.getBeansType();
			int beanCount = item.getBeans();
			switch (beanValue) {
			case 0:
				holder.beansTextView.setVisibility(View.GONE);
				break;
			case 1:
				holder.beansTextView.setVisibility(View.VISIBLE);
				holder.beansTextView.setText(context.getString(R.string.common_get) + beanCount + context.getString(R.string.common_bean));
				break;
			case 2:
				holder.beansTextView.setVisibility(View.VISIBLE);
				holder.beansTextView.setText(context.getString(R.string.common_send) + beanCount + context.getString(R.string.common_bean));
				break;
			default:
				holder.beansTextView.setVisibility(View.GONE);
				break;
			}
			
			String imageUrl = item.getCoverUrl();
			asyncImageLoader.displayWithPlaceholder(imageUrl, holder.themeImageView, R.drawable.act_publish_bg_default);

			holder.descTextView.setText(item.getTitle());
			
			// Cost types 1, 2 and 3 each map to their own label; every other value, such as 0,
			// falls through to the last label.
			if(1 == item.getCostType()){//活动状态
				holder.costTextView.setText("我请客");
			}else if(2 == item.getCostType()){
				holder.costTextView.setText("求请客");
			}else if(3 == item.getCostType()){
				holder.costTextView.setText("AA制");
			}else{
				holder.costTextView.setText("男A女免");
			}
			// The counts are turned into Strings, so setText shows them as text instead of reading
			// a number as a string resource id.
			holder.priceTextView.setText(new StringBuilder().append(item.getMaxCount()).toString());
			
			holder.heartTextView.setText(new StringBuilder().append(item.getSignNumber()).toString());
						
			holder.discussTextView.setText(new StringBuilder().append(item.getTotalCommentNumber()).toString());
			
			try {
				LocationInfo locationInfo = mapLocMediator.getLocation();
				if(locationInfo != null){
					String distance = "";
					double currentLat = 0, currentLng = 0; //当前经纬度
					currentLat = locationInfo.getLatitude();
					currentLng = locationInfo.getLongitude(); 
					// Argument order pairs getLongitude() with currentLng and getLatitude() with
					// currentLat. Text that is null or not a number throws here and lands in the
					// catch below.
					distance = DistanceUtils.formatDistance(Double.valueOf(item.getLongitude()),Double.valueOf(item.getLatitude()),currentLng,currentLat);
					holder.distanceTextView.setText(distance);
				}
				else{
					// Shown when no location is available; the catch below shows the same text
					// when the distance cannot be computed.
					holder.distanceTextView.setText("未开启");
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.distanceTextView.setText("未开启");
			}
		}
		return convertView;
	}
	
	/**
	 * Caches each inflated row's child views, so findViewById runs once per row rather than on
	 * every getView.
	 */
	class ActionHolder {
		/** 父容器 */
		LinearLayout parentLayout;
		/** 头像 */
		ImageView avatarImageView;
		/** 名称 **/
		TextView nameTextView;
		/** 性别 */
		LinearLayout sexLayout;
		/** 年龄 */
		TextView ageTextView;
		/** 豆 */
		TextView beansTextView;
		/** 活动主题图 */
		ImageView themeImageView;
		/** 活动介绍 */
		TextView descTextView;
		/** 请客方式 */
		TextView costTextView;
		/** 费用 */
		TextView priceTextView;
		/** 爱心个数 */
		TextView heartTextView;
		/** 讨论的个数 */
		TextView discussTextView;
		/** 距离 */
		TextView distanceTextView;
	}
}
