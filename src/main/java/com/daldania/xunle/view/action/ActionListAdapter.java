/*
 * Turns a list of ActionInfo into rows of action_nearby_list_item_view for a ListView. getView
 * inflates a row once and keeps its child views in an ActionHolder stored as the row's tag, so
 * recycled rows skip the findViewById lookups. Avatar and cover images load through the shared
 * ImageLoader, and the distance text is computed from the location MapLocMediator currently
 * reports. The list passed to the constructor is kept by reference, so items the caller appends
 * appear after notifyDataSetChanged.
 */
package com.daldania.xunle.view.action;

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

public class ActionListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	private List<ActionInfo> items = null;
	/**
	 * Shared by every adapter instance, but each getView assigns it before reading it, and it is
	 * only used within that call.
	 */
	static ActionHolder holder;
	/**
	 * Obtained from ImageLoader.getInstance(), so every adapter shares one loader.
	 */
	private ImageLoader asyncImageLoader;// load image use this
	private ListView listView;
	private MapLocMediator mapLocMediator;

	/**
	 * Caches a row's child views so a recycled row can be filled again without new lookups.
	 */
	class ActionHolder {
		LinearLayout parentLayout;
		ImageView avatarImageView;

		TextView nameTextView;

		LinearLayout sexLayout;

		TextView beansTextView;

		TextView ageTextView;

		ImageView themeImageView;
		TextView descTextView;
		TextView costTextView;

		TextView priceTextView;
		TextView heartTextView;
		TextView discussTextView;
		TextView distanceTextView;
	}

	public ActionListAdapter(Context context, List<ActionInfo> items, ListView listView,
			MapLocMediator mapLocMediator) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Kept by reference, not copied, so the activity's addAll on the same list is visible
		// here.
		this.items = items;
		this.listView = listView;
		this.mapLocMediator = mapLocMediator;
		asyncImageLoader = ImageLoader.getInstance();
		setAsynLoadMode();
	}

	/**
	 * The if statement covers only the bind call; notifyDataSetChanged runs every time, so visible
	 * rows redraw and request their images again.
	 */
	public void setAsynLoadMode() {
		if (asyncImageLoader != null)

		asyncImageLoader.bind(listView, null);

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		// Requires a non-null list; the size reflects any items the caller has appended.
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so layout parameters come from the ListView rather than
			// the item layout's root.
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

			// Resets a recycled row's avatar so the previous row's picture does not stay visible
			// while the new one loads.
			holder.avatarImageView.setImageResource(R.drawable.avatar_default_circle);
		}

		ActionInfo obj = items.get(position);
		if (obj != null) {
			String avatarUrl = ImageUrlUtil.getAvatarUrl150(obj.getPublishUid(), obj.getOrganizer());
			holder.avatarImageView.setTag(avatarUrl);
			asyncImageLoader.displayWithPlaceholder(avatarUrl, holder.avatarImageView,
					R.drawable.avatar_default);


			holder.nameTextView.setText(obj.getContact());

			// A capacity of 0 selects the female background; any other value selects the male one.
			if (obj.getCapacity() == 0)
				holder.sexLayout.setBackgroundResource(R.drawable.action_list_item_sex_female);
			else
				holder.sexLayout.setBackgroundResource(R.drawable.action_list_item_sex_man);

			// 根据日期算的年龄
			holder.ageTextView.setText(String.valueOf(DateUtil.getAge(obj.getBirthday())));

			int priority = obj.getBeansType(); //就是奖励类型，1表示收到红包，2表示发出红包
			int rank = obj.getBeans(); //就是发出和领取活动红豆的数量
			// For example, type 1 with 5 beans shows common_get + "5" + common_bean, and type 2
			// uses common_send instead; type 0 or any unknown type hides the field.
			switch (priority) {
			case 0:
				holder.beansTextView.setVisibility(View.GONE);
				break;
			case 1:
				holder.beansTextView.setVisibility(View.VISIBLE);
				holder.beansTextView.setText(context.getString(R.string.common_get) + rank
						+ context.getString(R.string.common_bean));
				break;
			case 2:
				holder.beansTextView.setVisibility(View.VISIBLE);
				holder.beansTextView.setText(context.getString(R.string.common_send) + rank
						+ context.getString(R.string.common_bean));
				break;
			default:
				holder.beansTextView.setVisibility(View.GONE);
				break;
			}

			//活动封面
			asyncImageLoader.displayWithPlaceholder(obj.getCoverUrl(), holder.themeImageView,
					R.drawable.act_publish_bg_default);

			holder.descTextView.setText(obj.getTitle());

			// Cost types 1 to 3 each have their own label; every other value, including 0, falls
			// through to "男A女免".
			if (1 == obj.getCostType())
				holder.costTextView.setText("我请客");
			else if (2 == obj.getCostType())
				holder.costTextView.setText("求请客");
			else if (3 == obj.getCostType())
				holder.costTextView.setText("AA制");
			else
				holder.costTextView.setText("男A女免");

			try {
				// A null or non-numeric getLongitude()/getLatitude() throws in Double.valueOf. The
				// catch then shows the same "未开启" text as when there is no location.
				LocationInfo myLocation = mapLocMediator.getLocation();				
				if (myLocation != null) {
					double lng1 = myLocation.getLatitude();
					double lat1 = myLocation.getLongitude();
					double lng2 = Double.valueOf(obj.getLongitude()).doubleValue();
					double lat2 = Double.valueOf(obj.getLatitude()).doubleValue();
					holder.distanceTextView.setText(DistanceUtils
							.formatDistance(lng2, lat2, lat1, lng1));
				} else {
					holder.distanceTextView.setText("未开启");
				}

			} catch (Exception e) {
				e.printStackTrace();
				holder.distanceTextView.setText("未开启");
			}
		}

		// Returns the freshly inflated or recycled row, now filled for this position.
		return convertView;
	}
}
