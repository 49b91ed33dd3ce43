/*
 * Binds GroupInfo entries to favourite_group_list_item rows showing a thumbnail avatar, the
 * nickname and a follow toggle button. The button icon is chosen from the group's score. A tap
 * goes through FavClickListener to the FavOpration callback, which the owner implements, together
 * with the row position. The presenter uses that position to update the same list object this
 * adapter reads.
 */
package com.daldania.xunle.view.setting.friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.common.MyTipsDialog;

import java.util.List;

/**
 * 描述: 我的关注群组adapter
 */
public class FavouriteGroupAdapter extends BaseAdapter{
	
	private List<GroupInfo> dataList;
	private Context mContext;
	private LayoutInflater inflater;
	//删除关注操作
	private FavOpration favOpration;
	
	public FavouriteGroupAdapter(Context mContext ,List<GroupInfo> dataList , FavOpration favOpration) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.favOpration=  favOpration;
		// The list is kept by reference, not copied, so changes the owner makes to it show after
		// notifyDataSetChanged.
		this.dataList = dataList;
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
	public View getView(int arg0, View convertView, ViewGroup arg2) 	{		
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.favourite_group_list_item,
					null);
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.fav_group_list_item_avatar);
			holder.nicknameTextView = (TextView) convertView.findViewById(R.id.fav_group_list_item_nickname);
			holder.favImageButton = (ImageButton) convertView.findViewById(R.id.fav_group_list_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GroupInfo group = dataList.get(arg0);
		
		if(group != null){
			// The avatar URL is built from getAvatar; the placeholder shows until the image
			// loads.
			String avatarUrl = ImageUrlUtil.toThumbNameFromJpg(group.getAvatar());
			holder.avatarImageView.setTag(avatarUrl);
			ImageLoader.getInstance().displayWithPlaceholder(avatarUrl, holder.avatarImageView, R.drawable.avatar_default);
			holder.nicknameTextView.setText(ExpressionUtil.getExpressionString(mContext, group.getNickName(), false));
			// A new listener is made on every bind with the current position, so a recycled button
			// acts on the row it now shows.
			holder.favImageButton.setOnClickListener(new FavClickListener(arg0));
			
			// Score 0 shows the follow icon, and every other score shows the cancel-follow icon.
			int uid = R.drawable.sel_word_icon_follow;
			if(group.getScore() == 0)
				uid = R.drawable.sel_word_icon_follow;
			else uid = R.drawable.sel_word_icon_cancel_follow;
			holder.favImageButton.setImageResource(uid);
		}
		
		return convertView;
	}
	
	private class FavClickListener implements View.OnClickListener{
		int postion;
		
		FavClickListener(int postion){
			this.postion = postion;
		}

		@Override
		public void onClick(View v) {
			// The group is read at click time, so a score updated by an earlier follow or unfollow
			// decides the action. Only level-3 groups can be toggled; any other level shows
			// MyTipsDialog.showUnFav instead.
			GroupInfo ginfo = dataList.get(postion);
			int c = ginfo.getScore();
			final String groupID = ginfo.getGroupId();
			//仅普通群组显示
			if(ginfo.getLevel() == 3){
				// Score 1 asks for confirmation before unfollowing; any other score, such as 0,
				// follows at once without a dialog.
				if(c == 1){
					final MyTipsDialog dialog = new MyTipsDialog(mContext,R.style.my_tips_dialog);
					 dialog.show("提示", "确定取消关注该群", "确定", " 取消", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							favOpration.deleteGroupFav(groupID,postion);
						}
					});
				}else{
					favOpration.addGroupFav(groupID,postion);
				}
			}
			else{
				MyTipsDialog.showUnFav(mContext);
			}
		}
		
	}
	
	/**
	 * 取消关注操作
	 */
	public interface FavOpration{
		//删除群组的关注操作
		public void deleteGroupFav(String uid,int num);
		//添加群组的关注操作
		public void addGroupFav(String uid,int num);
	}
	
	private static class ViewHolder {
		ImageView avatarImageView;
		TextView nicknameTextView;
		ImageButton favImageButton;
	}
 
}
