/*
 * Binds FlashDateInfo rows to list items for the flash-date screen and routes taps on them.
 * getView reuses item views through ActionHolder, loads avatars through the shared ImageLoader and
 * sets a category icon, a location line, a title and a time. Taps on a row open the date's
 * details, and taps on an avatar open a profile. Both route to the login screen instead when the
 * user is offline. The list is held by reference, so callers that add rows must call
 * notifyDataSetChanged.
 */
package com.daldania.xunle.view.gangging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.FlashDateInfo;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.action.ActionInfoActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.List;

public class FlashDateListAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;
	private List<FlashDateInfo> items = null;
	private ImageLoader asyncImageLoader;
	private ListView listView;
	private Context context;
	private UserMediator mUserMediator;
	
	public FlashDateListAdapter(Context context, UserMediator mUserMediator, List<FlashDateInfo> Items, ListView listView){
		this.context = context;
		this.mUserMediator = mUserMediator;
		this.inflater = LayoutInflater.from(context);
		this.items = Items;
		this.listView = listView;
		asyncImageLoader = ImageLoader.getInstance();
		// Binds the singleton loader to this adapter's list view and then notifies; the activity
		// calls setAsynLoadMode again in onResume to rebind it.
		this.setAsynLoadMode();
	}
	
	public void setAsynLoadMode(){
		if(asyncImageLoader != null){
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
		return position;
	}
	
	ActionHolder holder;
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A new view is inflated only when none is recycled. A reused view gets its avatar reset
		// to the default circle so the previous row's picture does not linger while the new one
		// loads.
		if (v == null) {
			v = inflater.inflate(R.layout.flashdate_list_item, null);
			holder = new ActionHolder();
			holder.contentLayout = (RelativeLayout) v.findViewById(R.id.contentLayout);
			holder.avatarView = (ImageView) v.findViewById(R.id.avatarView);
			holder.cate_type_icon = (ImageView)v.findViewById(R.id.cate_type_icon);
			holder.timeTextView = (TextView)v.findViewById(R.id.timeTextView);
			holder.titleTextView = (TextView)v.findViewById(R.id.titleTextView);
			holder.location_promt_textview = (TextView)v.findViewById(R.id.location_promt_textview);
			v.setTag(holder);
		} else {
			holder = (ActionHolder) v.getTag();
			holder.avatarView.setImageResource(R.drawable.avatar_default_circle);
		}
	
		final FlashDateInfo  info = items.get(position);
		// A null entry returns the view without rebinding, so a recycled view keeps its old
		// content.
		if(info != null){
			String avatarUrl = ImageUrlUtil.getAvatarUrl150(info.getImageUrl(), info.getLinkUrl());
			// Tagging the ImageView with its URL ties the view to the image it should show when
			// views are recycled.
			holder.avatarView.setTag(avatarUrl);
	        asyncImageLoader.displayWithPlaceholder(avatarUrl , holder.avatarView, R.drawable.avatar_default);
	        
	        int headid = info.getHeight();//<!--1吃饭/聚餐；2电影/演出；3唱歌；4运动；5游玩；6品酒/喝茶；7旅游；-->
	        // Values outside 1–7 set no icon, so a recycled row keeps the icon from the entry it
	        // last showed.
	        switch(headid){
	        	case 1:
	        		holder.cate_type_icon.setImageResource(R.drawable.icon_show_eat);
	        		break;
	        	case 2:
	        		holder.cate_type_icon.setImageResource(R.drawable.icon_show_movie);
	        		break;
	        	case 3:
	        		holder.cate_type_icon.setImageResource(R.drawable.icon_show_sing);
	        		break;
	        	case 4:
	        		holder.cate_type_icon.setImageResource(R.drawable.icon_show_sport);
	        		break;
	        	case 5:
	        		holder.cate_type_icon.setImageResource(R.drawable.icon_show_landscape);
	        		break;
	        	case 6:
	        		holder.cate_type_icon.setImageResource(R.drawable.icon_show_bar);
	        		break;
	        	case 7:
	        		holder.cate_type_icon.setImageResource(R.drawable.icon_show_travel);
	        		break;        		
	        }
	        
	        
	        holder.contentLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Offline users are sent to the login screen instead of the detail page; the
					// avatar listener below checks the same thing.
					if(mUserMediator.isOffline() == true){
						showlogininActivity();
					}
					else{
						//活动详情；
						Intent intent = new Intent(context, ActionInfoActivity.class);
						Bundle b = new Bundle();
						// The keys "ACTION_INFO_ID" here and "o_uid" below are the extras the
						// target activities look up; their values come from getTitle() and
						// getImageUrl().
						b.putString("ACTION_INFO_ID", info.getTitle());
						intent.putExtras(b);
						context.startActivity(intent);
					}
				}
	        });
	        holder.avatarView.setOnClickListener(new View.OnClickListener(){
	        	 @Override
	        	public void onClick(View v) {
					if(mUserMediator.isOffline() == true){
						showlogininActivity();
					}else{
						//查看发布约会或接受约会人员的个人资料；
						Intent intent = new Intent(context,OtherProfileActivity.class);
						intent.putExtra("o_uid", info.getImageUrl());
						context.startActivity(intent);
					}
				}
	        });
	        holder.location_promt_textview.setText("我在" + info.getStartTime() + "等你");
	        holder.titleTextView.setText(info.getSubtitle());
	        // 时间显示；
	        holder.timeTextView.setText(info.getExtra());
 		}
		return v;
	}
	
	private void showlogininActivity(){
		Intent intent = new Intent();
		intent.setClass(context, LoginMainActivity.class);
		context.startActivity(intent);
	}
	
	class ActionHolder {
		RelativeLayout contentLayout;
		ImageView avatarView;
		ImageView cate_type_icon;
		TextView timeTextView;
		TextView titleTextView;
		TextView location_promt_textview;
	}
}
