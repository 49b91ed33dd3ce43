/*
 * Binds a list of GroupInfo to rows from other_profile_group_item_view, reusing rows through a
 * holder kept in each row's tag. getView maps the group level to a badge, renders the bulletin
 * with ExpressionUtil and loads the avatar through ImageLoader with a default placeholder.
 */
package com.daldania.xunle.view.setting.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;

import java.util.List;

/**
 * Rows of groups. The avatar URL comes from getAvatar and the title from getBulletin,
 * rendered with expressions.
 */
public class OtherProfileGroupAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<GroupInfo> dataList;
	
	public OtherProfileGroupAdapter(Context context,List<GroupInfo> list) {
		this.mContext = context;
		// The given list is held by reference; getCount and getView read it directly.
		this.dataList = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// New rows are inflated once with their child views cached in a holder on the tag;
		// recycled rows take that holder back.
		if (convertView==null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.other_profile_group_item_view, null);
			viewHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.other_profile_group_avatar);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.other_profile_group_name);
			viewHolder.levelImageView = (ImageView) convertView.findViewById(R.id.other_profile_group_level);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GroupInfo groupInfo = dataList.get(position);
		// Level 2 shows the master badge, level 1 the manager badge, and any other value the
		// member badge.
		int level = R.drawable.group_member;
		if (groupInfo.getLevel() == 2) {
			level = R.drawable.group_master;
		} else if (groupInfo.getLevel() == 1) {
			level = R.drawable.group_manager;
		}
		viewHolder.levelImageView.setImageResource(level);
		CharSequence title = ExpressionUtil.getExpressionString(mContext, groupInfo.getBulletin(), false);
		viewHolder.titleTextView.setText(title);
		viewHolder.avatarImageView.setTag(groupInfo.getAvatar());
		ImageLoader.getInstance().displayWithPlaceholder(groupInfo.getAvatar(),viewHolder.avatarImageView, R.drawable.avatar_default);
		return convertView;
	}
	/**
	 * Static, so it is shared by all adapter instances. It holds the holder of the row being bound
	 * and is reassigned on every getView call, so it only has meaning within that call.
	 */
	private static ViewHolder viewHolder;
	private class ViewHolder{
		private ImageView avatarImageView;
		private TextView titleTextView;
		private ImageView levelImageView;
	}

}
