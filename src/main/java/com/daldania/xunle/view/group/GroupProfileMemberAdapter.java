/*
 * Supplies grid cells for a list of group members, each cell showing an avatar, a role badge and a
 * video-auth mark. getView first checks the isOnMeasure flag of the FullHeightGridView passed in.
 * While the flag is set, it inflates a new cell and binds no data to it. Otherwise it reuses or
 * inflates a cell, finds its views through a VisitorHolder kept as the cell's tag, and fills them
 * from the Person at that position. getMemberIcon picks the badge using the role constants
 * declared in GroupSettingActivity.
 */
package com.daldania.xunle.view.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.common.FullHeightGridView;

import java.util.ArrayList;

public class GroupProfileMemberAdapter extends BaseAdapter {
	/**
	 * Static, so every adapter instance shares this one slot. getView assigns it on every call
	 * before reading it, so no value carries over from one call to the next.
	 */
	static VisitorHolder holder;
	private Context mContext;
	private ArrayList<Person> groupMemberList;
	private LayoutInflater inflater;
	private FullHeightGridView fullHeightGridView;
	/**
	 * Drawable resource IDs that serve as the badge images for the three roles.
	 */
	private static final int GROUP_MEMBER_TYPE_MEMBER = R.drawable.icon_group_member;
	private static final int GROUP_MEMBER_TYPE_MANAGER = R.drawable.icon_group_controller;
	private static final int GROUP_MEMBER_TYPE_CREATOR = R.drawable.icon_group_creator;
	/**
	 * When false, the role badge is hidden on every bound cell.
	 */
	private boolean isShowGroupIcon = true;
	public GroupProfileMemberAdapter(Context context,
			ArrayList<Person> groupMemberList,
			FullHeightGridView fullHeightGridView, boolean isShowGroupIcon) {
		this.groupMemberList = groupMemberList;
		this.mContext = context;
		this.fullHeightGridView = fullHeightGridView;
		this.inflater = LayoutInflater.from(context);
		this.isShowGroupIcon = isShowGroupIcon;
	}

	@Override
	public int getCount() {

		// The list passed to the constructor must not be null, because both getCount and getItem
		// read it directly.
		return groupMemberList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the ID, so IDs follow list order and not member identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// During a measure pass the cell is always newly inflated and convertView is ignored. No
		// member data is bound, so the returned cell shows only the layout's default content.
		if (fullHeightGridView.isOnMeasure) {
			holder = new VisitorHolder();
			convertView = inflater.inflate(R.layout.group_member_grid_item,
					null);
			holder.groupMemberImageView = (ImageView) convertView
					.findViewById(R.id.profile_item_image);
			holder.memberTypeImagegView = (ImageView) convertView
					.findViewById(R.id.group_member_icon);
			holder.videoAuthedImageView = (ImageView)convertView.findViewById(R.id.videoAuthedImageView);
			convertView.setTag(holder);
		} else {
			// Normal pass: a recycled cell already carries its holder as a tag, so the three view
			// lookups are skipped.
			if (convertView == null) {
				holder = new VisitorHolder();
				convertView = inflater.inflate(R.layout.group_member_grid_item,
						null);
				holder.groupMemberImageView = (ImageView) convertView
						.findViewById(R.id.profile_item_image);
				holder.memberTypeImagegView = (ImageView) convertView
						.findViewById(R.id.group_member_icon);
				
				holder.videoAuthedImageView = (ImageView)convertView.findViewById(R.id.videoAuthedImageView);
				convertView.setTag(holder);
			} else {
				holder = (VisitorHolder) convertView.getTag();
			}
			
			Person visitor = groupMemberList.get(position);
			
			// Visibility is set in both branches, so a recycled cell never keeps the mark of the
			// member it showed before. Only the value 1 shows the mark.
			if (visitor.getVideoAuth() == 1) {
				holder.videoAuthedImageView.setVisibility(View.VISIBLE);
			} else {
				holder.videoAuthedImageView.setVisibility(View.GONE);
			}
			
			if(isShowGroupIcon){
				holder.memberTypeImagegView.setVisibility(View.VISIBLE);
				// The role code is read from getFavoriteCount() and mapped to a badge. For
				// example, 2 gives the creator badge.
				holder.memberTypeImagegView.setImageResource(getMemberIcon(visitor.getFavoriteCount()));
			}else{
				holder.memberTypeImagegView.setVisibility(View.GONE);
			}
			String avatarUrl = ImageUrlUtil.getAvatarUrl150(visitor.getUid(),
					visitor.getAvatar());
			holder.groupMemberImageView.setTag(avatarUrl);
			ImageLoader.getInstance().displayWithResource(avatarUrl,
					holder.groupMemberImageView, R.drawable.avatar_default);

		}

		return convertView;
	}
	/**
	 * Maps 0 to the member badge, 1 to the manager badge and 2 to the creator badge. Any other
	 * value, such as 7, keeps the member badge set as the default on entry.
	 */
	private int getMemberIcon(int roledid){
		int memberTypeRes = GROUP_MEMBER_TYPE_MEMBER;
		switch (roledid) {
		case GroupSettingActivity.GROUP_SETTING_MEMBER:
			memberTypeRes = GROUP_MEMBER_TYPE_MEMBER;
			break;
		case GroupSettingActivity.GROUP_SETTING_MANAGER:
			memberTypeRes = GROUP_MEMBER_TYPE_MANAGER;
			break;
		case GroupSettingActivity.GROUP_SETTING_MASTER:
			memberTypeRes = GROUP_MEMBER_TYPE_CREATOR;
			break;
		}
		return memberTypeRes;
	}

	/**
	 * Holds the three view lookups for one cell. It is stored as the cell's tag so that later
	 * binds can reuse the lookups.
	 */
	class VisitorHolder {
		ImageView groupMemberImageView;
		ImageView memberTypeImagegView;		
		ImageView videoAuthedImageView;
	}
}
