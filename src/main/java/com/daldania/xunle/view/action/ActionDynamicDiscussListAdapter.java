/*
 * Binds the list of comments left on the user's actions, one ActionDiscuss per row, and shows the
 * commenter's avatar, name, comment text, the action it refers to and a relative time. getView
 * inflates or reuses a row with a shared view holder and fills it from the item at the position. A
 * tap on the avatar opens the commenter's profile. It has no worker thread or network call of its
 * own; the images load through the shared ImageLoader, which setAsynLoadMode binds to the list
 * view.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.ActionDiscuss;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.List;

/**
 * 评论
 *
 */
public class ActionDynamicDiscussListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Kept by reference from the caller. getCount and getView read it directly, so it must not be
	 * null.
	 */
	private List<ActionDiscuss> items = null;
	private View listView;
	/**
	 * Static, so it is shared across instances and only holds the holder of the row being bound at
	 * that moment.
	 */
	static ActionDiscussHolder holder;
	private ImageLoader asyncImageLoader;

	public ActionDynamicDiscussListAdapter(Context context,
			List<ActionDiscuss> items, View listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.listView = listView;
		asyncImageLoader = ImageLoader.getInstance();
		setAsynLoadMode();
	}

	public void setAsynLoadMode() {
		if (asyncImageLoader != null) {
			asyncImageLoader.bind(listView, null);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row inflates the layout and stores a holder of its child views as the tag. A recycled
	 * row takes the holder back from the tag and resets the avatar to the default image before the
	 * new data is bound.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.action_dynamic_discuss_list_item, null);
			holder = new ActionDiscussHolder();
			holder.avatarImageView = (ImageView) convertView
					.findViewById(R.id.avatarView);
			holder.nickNameTextView = (TextView) convertView
					.findViewById(R.id.nickName_tv);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.contentTextView);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.timeTextView);
			holder.actTitleTextView = (TextView) convertView
					.findViewById(R.id.actTitleTextView);
			convertView.setTag(holder);
		} else {
			holder = (ActionDiscussHolder) convertView.getTag();
			holder.avatarImageView.setImageResource(R.drawable.avatar_default);
		}
		final ActionDiscuss discuss = items.get(position);
		if (discuss != null) {
			// The name shown comes from the item's getAvatar value, passed through ExpressionUtil
			// without its last option.
			holder.nickNameTextView.setText(ExpressionUtil
					.getExpressionString(context, discuss.getAvatar(),
							false));
			
			// The click opens the profile of the item's user name, sent as the o_uid extra.
			holder.avatarImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context,
					        OtherProfileActivity.class);
					intent.putExtra("o_uid", discuss.getUserName());
					context.startActivity(intent);
				}
			});
			// The comment body comes from getImageUrl, and the title line prefixes getRemark with
			// a fixed label.
			holder.contentTextView.setText(discuss.getImageUrl());
			holder.actTitleTextView.setText("评论我的活动:"+discuss.getRemark());
			// The time comes from getReason, parsed and then formatted as a recent time. Any
			// exception leaves the field blank, so a reused row never shows a stale time.
			try {
				holder.timeTextView
						.setText(DateUtil.formatRecentTime(DateUtil
								.parseDateTime(discuss.getReason())));
			} catch (Exception e) {
				e.printStackTrace();
				holder.timeTextView.setText("");
			}
			// The avatar URL is built from the user name and getCreateTime, and the image view is
			// tagged with it before loading.
			String avatarUrl = ImageUrlUtil.getAvatarUrl150(discuss.getUserName(),
					discuss.getCreateTime());
			holder.avatarImageView.setTag(avatarUrl);
			asyncImageLoader.displayWithPlaceholder(avatarUrl,
					holder.avatarImageView, R.drawable.avatar_default);

		}

		return convertView;
	}

	class ActionDiscussHolder {
		ImageView avatarImageView;
		TextView nickNameTextView;
		TextView timeTextView;
		TextView contentTextView;
		TextView actTitleTextView;
	}
}
