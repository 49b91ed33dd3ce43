/*
 * Adapts the sign-up list to rows showing avatar, nickname, gender/age badge, distance, time and
 * phone. It also holds actions to open a profile, call the number, start a chat, or pass a
 * sign-up. items is the same list the activity keeps and extends, so activity changes show after
 * notifyDataSetChanged. A pass click calls getActionSign on a new thread and posts the outcome to
 * mHandler. On success, mHandler calls the activity's onRefresh.
 */
package com.daldania.xunle.view.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.model.ActionPartInfo;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chat.ChattingActivity;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.List;

public class ActionManageListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	/**
	 * The list instance passed in by the caller, not a copy; load-more appends to it from outside.
	 */
	private List<ActionPartInfo> items = null;

	private Context context;
	private ImageLoader asyncImageLoader;

	private View listView;
	private String action_id;// 圈子ID

	/**
	 * Stored by setOnPassCallback; the success path in mHandler calls the activity's onRefresh
	 * directly.
	 */
	private onPassSignListener passCallback = null;

	private String cur_uid;

	private String publish_uid;

	private ActionMediator actionMediator;

	private static final int MSG_PASS_SUCCESS = 1;

	private static final int MSG_PASS_ERROR = -1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Context context = ActionManageListAdapter.this.context;
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case MSG_PASS_SUCCESS:
				ToastUtils.showToast("通过报名成功！", context);
				((ActionManageListActivity) context).onRefresh();
				break;
			case MSG_PASS_ERROR:
				ToastUtils.showToast(msg.obj.toString(), context);
				break;
			}
		}

	};

	/**
	 * listView is kept only so the image loader can be bound to it.
	 */
	public ActionManageListAdapter(Context context, List<ActionPartInfo> mlist, View listView, String cur_uid, String publish_uid, String action_id) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = mlist;
		this.listView = listView;
		this.action_id = action_id;
		this.cur_uid = cur_uid;
		this.publish_uid = publish_uid;
		actionMediator = (ActionMediator) MediatorManager.getInstance().getMediator("ActionMediator");
		// 设置异步加载图片
		asyncImageLoader = ImageLoader.getInstance();
		// Binds the image loader and redraws. The activity calls this again on resume.
		setAsynLoadMode();
	}

	/**
	 * 设置通过报名回调接口
	 * 
	 * @param listener
	 */
	public void setOnPassCallback(onPassSignListener listener) {
		this.passCallback = listener;
	}

	/**
	 * 设置异步加载模式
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
		// Rows have no stable ids, so the position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse the holder kept in the view tag. Their avatar is reset to the
		// default so the old picture does not show while the new one loads.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.action_part_manage_list_item, null);
			holder = new ActionDiscussHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.avatarView);
			holder.nicknameTextView = (TextView) convertView.findViewById(R.id.nicknameTextView);
			holder.ageTextView = (TextView) convertView.findViewById(R.id.ageTextView);
			holder.distanceTextView = (TextView) convertView.findViewById(R.id.distanceTextView);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			holder.phoneTextView = (TextView) convertView.findViewById(R.id.phoneTextView);
			holder.phoneLayout = (LinearLayout) convertView.findViewById(R.id.phoneLayout);
			holder.talkTextView = (TextView) convertView.findViewById(R.id.talkTextView);
			holder.passTextView = (TextView) convertView.findViewById(R.id.passTextView);

			convertView.setTag(holder);
		} else {
			holder = (ActionDiscussHolder) convertView.getTag();
			holder.avatarView.setImageResource(R.drawable.avatar_default);
		}

		final ActionPartInfo info = items.get(position);
		if (info != null) {

			String url = ImageUrlUtil.getAvatarUrl150(info.getPartName(), info.getAvatar());
			holder.avatarView.setTag(url);

			asyncImageLoader.displayWithPlaceholder(url, holder.avatarView, R.drawable.avatar_default);

			// 头像点击事件
			holder.avatarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(context, OtherProfileActivity.class);
					mIntent.putExtra("o_uid", info.getPartName());
					context.startActivity(mIntent);
				}
			});

			// nickname
			holder.nicknameTextView.setText(ExpressionUtil.getExpressionString(context, info.getNickname(), false));

			// Gender 0 gets the girl badge; any other value gets the boy badge.
			if (info.getGender() == 0) {
				holder.ageTextView.setBackgroundResource(R.drawable.setting_girl);
			} else {
				holder.ageTextView.setBackgroundResource(R.drawable.setting_boy);
			}

			holder.ageTextView.setText(info.getAge() + "  ");

			// 相距距离
			holder.distanceTextView.setText(info.getDistance());

			// 回复时间
			try {
				// getSign() is parsed as a date-time and shown as a recent time. Any parse or
				// format failure leaves the time blank instead of failing the row.
				holder.timeTextView.setText(DateUtil.formatRecentTime(DateUtil.parseDateTime(info.getSign())));
			} catch (Exception e) {
				e.printStackTrace();
				holder.timeTextView.setText("");
			}

			// 电话
			final String phone = info.getContent();
			// The phone comes from getContent(). The call area is hidden when it is null or empty,
			// and shown again for recycled rows that have one.
			if (phone == null || phone.length() == 0) {
				holder.phoneLayout.setVisibility(View.GONE);
			} else {
				holder.phoneLayout.setVisibility(View.VISIBLE);
				holder.phoneTextView.setText(phone);
				holder.phoneLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which needs the CALL_PHONE permission. Surrounding spaces are trimmed
						// from the number.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.trim()));
						context.startActivity(intent);
					}
				});
			}

			// 对话事件
			holder.talkTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ChattingActivity.class);
					intent.putExtra("KEY_CHATUSER",
							new ChatUserBean(info.getLinkUrl(), info.getPartName(), info.getNickname(), info.getAvatar(), 0, null, true));
					context.startActivity(intent);
				}
			});

			// 通过报名事件(publish_uid是自己)
			if (!cur_uid.equals(publish_uid)) {
				holder.passTextView.setVisibility(View.GONE);
			} else if (1 == info.getPassStatus()) {
				holder.passTextView.setBackgroundResource(R.drawable.part_manage_passed);
				holder.passTextView.setText(context.getString(R.string.common_passed));
				holder.passTextView.setClickable(false);
			} else {
				holder.passTextView.setBackgroundResource(R.drawable.part_manage_unpass);
				holder.passTextView.setText(context.getString(R.string.common_pass));
				// setClickable(true) comes before the listener, so a recycled row that was made
				// unclickable as "passed" works again.
				holder.passTextView.setClickable(true);
				holder.passTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ProgressDialogHelper.showProgress(context.getString(R.string.common_wait), context);
						// The network call runs on its own thread; only mHandler touches the UI
						// with the result.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									actionMediator.getActionSign(cur_uid, action_id, info.getPartName(), info.getPartId());
									mHandler.sendEmptyMessage(MSG_PASS_SUCCESS);
								} catch (MCException e) {
									e.printStackTrace();
									mHandler.sendMessage(mHandler.obtainMessage(MSG_PASS_ERROR, e.getMessage()));
								}

							}
						}).start();

					}
				});
			}

		}
		return convertView;

	}

	/**
	 * getView reassigns this holder on every call before it reads any of its views.
	 */
	static ActionDiscussHolder holder;

	class ActionDiscussHolder {

		ImageView avatarView;

		TextView nicknameTextView;

		TextView ageTextView;

		TextView distanceTextView;

		TextView timeTextView;

		TextView phoneTextView;

		LinearLayout phoneLayout;

		TextView talkTextView;

		TextView passTextView;

	}

	/**
	 * 通过报名回调接口
	 */
	public interface onPassSignListener {
		public void onPassCallback();
	}
}
