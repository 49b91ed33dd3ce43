/*
 * Adapter that renders a list of ActionDiscuss items as rows of action_discuss_list_item, reusing
 * recycled rows through a holder stored in each row's tag. The constructor looks up the
 * UserMediator and the shared ImageLoader and binds the loader to the given list view. getView
 * fills each row with the nickname, the content, a relative time and the avatar. Tapping a row's
 * content area compares the item's getUserName() with the current user's id. A match goes to the
 * delete callback and anything else to the reword callback; both callbacks are set through
 * SetOption.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.ActionDiscuss;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;

import java.util.Date;
import java.util.List;

public class ActionDiscussListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<ActionDiscuss> items = null;
	private Context context;
	protected MediatorManager<?> mediatorManager;
	private UserMediator userMediator;
	private ImageLoader asyncImageLoader;
	private View listView;

	/**
	 * Both callbacks stay null until SetOption is called, and until then taps on a row do nothing.
	 */
	private IDeleteCallback delCallback = null;
	private IRewordCallback reCallback = null;

	public ActionDiscussListAdapter(Context context, List<ActionDiscuss> items, View listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.listView = listView;
		mediatorManager = MediatorManager.getInstance();
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		asyncImageLoader = ImageLoader.getInstance();
		// Runs last because setAsynLoadMode binds asyncImageLoader to listView, so both must
		// already be assigned.
		setAsynLoadMode();
	}
	
	public void SetOption(IDeleteCallback delCallback, IRewordCallback reCallback) {
		
		this.delCallback = delCallback;
		this.reCallback = reCallback;
	}
	
	/**
	 * 设置异步加载
	 */
	public void setAsynLoadMode() {
		if (asyncImageLoader != null) {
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
		// The position doubles as the id, so an id refers to a slot rather than to a particular
		// discussion item.
		return position;
	}
	/**
	 * Static, so one holder slot is shared by every instance of this adapter; getView assigns it
	 * before each use.
	 */
	static ActionDiscussHolder holder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.action_discuss_list_item, null);
			holder = new ActionDiscussHolder();
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
			holder.discuss_content = (LinearLayout) convertView.findViewById(R.id.discuss_content);
			holder.nickNameTextView = (TextView) convertView.findViewById(R.id.nickName_tv);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			convertView.setTag(holder);
		} else {
			holder = (ActionDiscussHolder) convertView.getTag();
			// A recycled row still shows the previous item's avatar, so it is reset to the default
			// before the new image is requested.
			holder.avatarImageView.setImageResource(R.drawable.avatar_default);
		}

		final ActionDiscuss discuss = items.get(position);
		// A null entry returns the row untouched except for the avatar reset above.
		if (discuss == null) {
			return convertView;
		}

		holder.nickNameTextView.setText(ExpressionUtil.getExpressionString(context, discuss.getAvatar(), false));
		holder.contentTextView.setText(discuss.getImageUrl());
		// Any exception from parsing or formatting the getReason() value is logged and leaves the
		// time blank rather than failing the whole row.
		try {
			Date date = DateUtil.parseDateTime(discuss.getReason());
			holder.timeTextView.setText(DateUtil.formatRecentTime(date));
		} catch (Exception ee) {
			ee.printStackTrace();
			holder.timeTextView.setText("");
		}

		String avatarUrl = ImageUrlUtil.getAvatarUrl150(discuss.getUserName(), discuss.getCreateTime());// 用户头像
		// The URL is stored as the image view's tag, and the same URL and view are handed to the
		// loader with the default avatar as placeholder.
		holder.avatarImageView.setTag(avatarUrl);
		asyncImageLoader.displayWithPlaceholder(avatarUrl, holder.avatarImageView, R.drawable.avatar_default);
		
		// 评论内容点击
		holder.discuss_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (discuss.getUserName().equals(userMediator.getCurrentUser().getUserId())) {
					if (delCallback != null) {
						delCallback.delItem(v, position);
					}
				}
				else {
					if (reCallback != null) {
						reCallback.rewordItem(v, position);
					}
				}
			}
		});

		return convertView;
	}
	class ActionDiscussHolder {
		ImageView avatarImageView;
		LinearLayout discuss_content;
		TextView nickNameTextView;
		TextView contentTextView;
		TextView timeTextView;
	}
	public interface IDeleteCallback {
		void delItem(View view, int position);
	}
	public interface IRewordCallback {
		void rewordItem(View view, int position);
	}
}
