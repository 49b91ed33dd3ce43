/*
 * Binds group members to list rows showing avatar, nickname, age, gender, activity text and a role
 * header, plus a checkbox on eligible rows while selection mode is on. selectTreeMap, keyed by
 * uid, holds the pending changes as MemberPostBean entries with role "1" or "0";
 * GroupMemberActivity reads it to submit, and hideCheckBox clears it. Every checkbox change goes
 * through CustormChecked, which updates the map and casts mContext to GroupMemberActivity to
 * refresh its bottom button. showTitle draws a header only where a row's role differs from the row
 * before it, so the list is grouped as master, then managers, then members.
 */
package com.daldania.xunle.view.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.MemberPostBean;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;

import java.util.List;
import java.util.TreeMap;

/**
 * 群成员列表适配器
 * 
 */
public class GroupMemberAdapter extends BaseAdapter {
	private List<Person> dataList;
	private Context mContext;
	private String groupID;
	private int groupType;
	/**
	 * Set in getView and read by checkBoxView and showTitle, so those helpers act on the row being
	 * bound.
	 */
	private static ViewHolder viewHolder;
	/**
	 * Keyed by uid, so each member has at most one pending entry. Role "1" marks a delete or grant
	 * target, and "0" marks revoking an existing manager.
	 */
	private TreeMap<String, MemberPostBean> selectTreeMap = new TreeMap<String, MemberPostBean>();
	/**
	 * Set by showCheckBox; hideCheckBox leaves it unchanged.
	 */
	private GroupMemberOprationActivity.MemberOprationType oprationType;

	public TreeMap<String, MemberPostBean> getSelectTreeMap() {
		return selectTreeMap;
	}

	public GroupMemberAdapter(Context context, List<Person> datas,
			String groupID, int groupType) {
		this.mContext = context;
		this.dataList = datas;
		this.groupID = groupID;
		this.groupType = groupType;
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
		// Row ids are just positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.group_member_item, null);
			viewHolder.avatarImageView = (ImageView) convertView
					.findViewById(R.id.group_memeber_avatar);
			viewHolder.authImageView = (ImageView) convertView
					.findViewById(R.id.group_memeber_auth);
			viewHolder.nicknameTextView = (TextView) convertView
					.findViewById(R.id.group_memeber_nickname);
			viewHolder.ageTextView = (TextView) convertView
					.findViewById(R.id.group_memeber_age);
			viewHolder.onlineTimeTextView = (TextView) convertView
					.findViewById(R.id.group_memeber_onlineTime);
			viewHolder.levelImageView = (ImageView) convertView
					.findViewById(R.id.group_memeber_level);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.group_memeber_CheckBox);
			viewHolder.vipImageView = (ImageView) convertView
					.findViewById(R.id.group_memeber_vip);
			viewHolder.genderImageView = (ImageView) convertView
					.findViewById(R.id.genderImageView);
			viewHolder.dynamicTextView = (TextView) convertView
					.findViewById(R.id.group_memeber_dynamic);
			viewHolder.titleLayout = (LinearLayout) convertView
					.findViewById(R.id.group_member_title_linear);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Person p = dataList.get(position);
		// The listener is replaced before checkBoxView runs. The setChecked calls there therefore
		// fire it with this row's position, not the position of a recycled row.
		viewHolder.checkBox.setOnCheckedChangeListener(new CustormChecked(
				position));
		checkBoxView(p);
		showTitle(p, position);
		String avatarUrl = ImageUrlUtil.getAvatarUrl150(p.getUid(), p
				.getAvatar());
		viewHolder.avatarImageView.setTag(avatarUrl);
		ImageLoader.getInstance().displayWithPlaceholder(avatarUrl,
				viewHolder.avatarImageView, R.drawable.avatar_default);
		viewHolder.nicknameTextView.setText(ExpressionUtil
				.getExpressionString(mContext, p.getNickName(), false));
		// VIP members get a narrower nickname limit, 6 ems instead of 10.
		viewHolder.nicknameTextView
				.setMaxEms(p.getVipLevel() == VIPLevel.VIP ? 6 : 10);
		viewHolder.authImageView
				.setVisibility(p.getVideoAuth() == 1 ? View.VISIBLE
						: View.GONE);
		// Visitors see only the dynamic title; other roles also see the formatted register time
		// after " | ".
		viewHolder.onlineTimeTextView
				.setText(this.groupType == GroupMemberActivity.GROUP_VISITOR ? p
						.getDynamicTitle()
						: p.getDynamicTitle()
								+ " | "
								+ DateUtil.formatSmartDate(p.getRegisterTime()));
		viewHolder.ageTextView.setText(p.getAge() + "");
		viewHolder.genderImageView.setImageResource(p
				.getSex() == 1 ? R.drawable.setting_img_male
				: R.drawable.setting_img_female);
		viewHolder.dynamicTextView.setText(ExpressionUtil.getExpressionString(
				mContext, p.getLastDynamic(), false));
		return convertView;
	}

	/**
	 * A checkbox is shown for members, and for managers only when the viewer is master, never for
	 * the master. A pending entry decides the checked state, checked when its role is "1".
	 * Otherwise, for a master in setting mode, existing managers start checked and a manager with
	 * role "0" pending shows unchecked.
	 */
	private void checkBoxView(Person p) {
		// 显示CheckBox
		if (showCheckBox) {
			if (p.getGroupLevel(groupID) == GroupMemberActivity.GROUP_MASTER) {// 群主不显示
				viewHolder.checkBox.setVisibility(View.GONE);
			} else if (p.getGroupLevel(groupID) == GroupMemberActivity.GROUP_MANAGER) {// 群管理
				if (groupType == GroupMemberActivity.GROUP_MASTER) {// 如果当前的用户是群主则显示
					viewHolder.checkBox.setVisibility(View.VISIBLE);
				} else {// 如果当前的用户不是群主不显示管理帐号
					viewHolder.checkBox.setVisibility(View.GONE);
				}
			} else {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}
			if (selectTreeMap.containsKey(p.getUid())) {
				viewHolder.checkBox.setChecked(selectTreeMap.get(p.getUid())
						.getRole().equals("1"));
			} else {
				if (groupType == GroupMemberActivity.GROUP_MASTER) {// 如果当前用户是群主
					if (p.getGroupLevel(groupID) == GroupMemberActivity.GROUP_MANAGER) {// 如果该成员是管理员
						if (oprationType == GroupMemberOprationActivity.MemberOprationType.GROUP_MEMBER_SETTING) {
							viewHolder.checkBox.setChecked(true);
						} else {
							viewHolder.checkBox.setChecked(false);
						}
					} else {
						viewHolder.checkBox.setChecked(false);
					}
				} else {
					viewHolder.checkBox.setChecked(false);
				}
			}
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: for [master, managerA, managerB, member], headers show on master, on managerA
	 * (previous row is the master) and on member, but not on managerB. Non-master rows read
	 * position - 1.
	 */
	private void showTitle(Person p, int position) {
		if (p.getGroupLevelMap().get(groupID).intValue() == GroupMemberActivity.GROUP_MASTER) {// 群主
			viewHolder.titleLayout.setVisibility(View.VISIBLE);
			viewHolder.levelImageView.setVisibility(View.VISIBLE);
			viewHolder.levelImageView
					.setImageResource(R.drawable.group_master);
		}

		else if (p.getGroupLevelMap().get(groupID).intValue() == GroupMemberActivity.GROUP_MANAGER) {// 管理员
			if (dataList.get(position - 1).getGroupLevelMap().get(groupID).intValue() != GroupMemberActivity.GROUP_MANAGER) {
				viewHolder.levelImageView.setVisibility(View.VISIBLE);
				viewHolder.titleLayout.setVisibility(View.VISIBLE);
				viewHolder.levelImageView
						.setImageResource(R.drawable.group_manager);
			} else {
				viewHolder.levelImageView.setVisibility(View.GONE);
				viewHolder.titleLayout.setVisibility(View.GONE);
			}
		} else {// 成员
			if (dataList.get(position - 1).getGroupLevelMap().get(groupID).intValue() != GroupMemberActivity.GROUP_MEMBER) {
				viewHolder.levelImageView.setVisibility(View.VISIBLE);
				viewHolder.titleLayout.setVisibility(View.VISIBLE);
				viewHolder.levelImageView.setImageResource(R.drawable.group_member);
			} else {
				viewHolder.levelImageView.setVisibility(View.GONE);
				viewHolder.titleLayout.setVisibility(View.GONE);
			}
		}
	}

	private class ViewHolder {
		private ImageView avatarImageView;
		private ImageView authImageView;
		private TextView nicknameTextView;
		private TextView ageTextView;
		private TextView dynamicTextView;
		private ImageView genderImageView;
		private TextView onlineTimeTextView;
		private ImageView levelImageView;
		private CheckBox checkBox;
		private ImageView vipImageView;
		private LinearLayout titleLayout;
	}

	/**
	 * True while rows show selection checkboxes.
	 */
	private boolean showCheckBox = false;

	public void showCheckBox(GroupMemberOprationActivity.MemberOprationType data) {
		showCheckBox = true;
		this.oprationType = data;
	}

	public void hideCheckBox() {
		showCheckBox = false;
		if (selectTreeMap != null)
			selectTreeMap.clear();
	}

	/**
	 * For an existing manager in setting mode, unchecking records role "0" (revoke) and rechecking
	 * drops that entry. For any other row, checking records role "1" and unchecking drops the
	 * entry.
	 */
	private class CustormChecked implements CompoundButton.OnCheckedChangeListener {

		private int postion;

		public CustormChecked(int position) {
			this.postion = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isCheck) {
			Person p = dataList.get(postion);
			if (p.getGroupLevel(groupID) == GroupMemberActivity.GROUP_MANAGER
					&& oprationType == GroupMemberOprationActivity.MemberOprationType.GROUP_MEMBER_SETTING) { // 设置管理员
				if (isCheck) {
					if (selectTreeMap.containsKey(p.getUid())) {
						selectTreeMap.remove(p.getUid());
					}
				} else {
					MemberPostBean mem = new MemberPostBean();
					mem.setUid(p.getUid());
					mem.setRole("0");
					selectTreeMap.put(p.getUid(), mem);
				}
			} else {
				if (isCheck) {
					MemberPostBean mem = new MemberPostBean();
					mem.setUid(p.getUid());
					mem.setRole("1");
					selectTreeMap.put(p.getUid(), mem);
				} else {
					if (selectTreeMap.containsKey(p.getUid())) {
						selectTreeMap.remove(p.getUid());
					}
				}
			}
			((GroupMemberActivity) mContext).oprationSelection();
		}
	}
}
