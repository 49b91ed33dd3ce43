/*
 * Binds the list of appeals received against the user's actions, one ActionPartInfo per row, and
 * lets the user agree to an appeal. getView fills a recycled row through a shared view holder, and
 * taps on the avatar or the action title open the profile or action screens. Tapping the pass
 * button records the row position in curr_index, shows a progress dialog and submits GetPassThread
 * to the application thread pool. That thread calls the action mediator and posts the outcome to
 * GetPassHandler, which closes the dialog and then either toasts the error or toasts success and
 * asks the list view to refresh.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.ActionPartInfo;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;
import com.daldania.xunle.view.xlistview.ExtendedListViewNoEmptyView;

import java.util.List;

/**
 * 收到的申诉
 *
 */
public class ActionDynamicAppealListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Kept by reference, so the caller's changes to this list show up here once
	 * notifyDataSetChanged is called; a null list makes getCount throw.
	 */
	private List<ActionPartInfo> items = null;
	/**
	 * Given to the image loader in setAsynLoadMode, and cast to ExtendedListViewNoEmptyView on
	 * success, so it has to be that type for the refresh step to work.
	 */
	private View listView;
	/**
	 * Static, so every instance of this adapter writes to the same slot; it only holds the holder
	 * of the row getView is binding at that moment.
	 */
	static ActionDiscussHolder holder;
	private ImageLoader asyncImageLoader;
	/**
	 * Written by the pass button's click listener on the UI thread and read by GetPassThread, so
	 * the worker acts on the last row whose button was tapped.
	 */
	private int curr_index=0;

	public ActionDynamicAppealListAdapter(Context context,
			List<ActionPartInfo> items, View listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.listView = listView;
		// The loader is bound to the list view right away, through setAsynLoadMode.
		asyncImageLoader = ImageLoader.getInstance();
		setAsynLoadMode();
	}

	/**
	 * Binds the shared image loader to the list view with no extra listener, then asks attached
	 * views to redraw.
	 */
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

	/**
	 * The id is the position itself, so ids are only stable while the list order stays the same.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row inflates the layout and caches its child views in a holder stored as the row's
	 * tag. A recycled row takes its holder back from the tag, and the row is then filled from the
	 * item at position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.action_dynamic_appeal_list_item, null);
			holder = new ActionDiscussHolder();
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.avatarView);
			holder.nicknameTextView = (TextView) convertView
					.findViewById(R.id.nicknameTextView);
			holder.ageTextView = (TextView) convertView
					.findViewById(R.id.ageTextView);
			holder.beansNumberTextView = (TextView) convertView
					.findViewById(R.id.beansNumberTextView);
			holder.descTextView = (TextView) convertView
					.findViewById(R.id.descTextView);
			holder.reasonTextView = (TextView) convertView
					.findViewById(R.id.reasonTextView);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.timeTextView);
			holder.actionTitleTextView = (TextView) convertView
					.findViewById(R.id.actionTitleTextView);
			holder.passTextView = (TextView) convertView
					.findViewById(R.id.passTextView);
			convertView.setTag(holder);
		} else {
			holder = (ActionDiscussHolder) convertView.getTag();
			// Shows the default avatar at once, so a recycled row does not keep the previous
			// person's picture while the new one loads.
			holder.avatarView.setImageResource(R.drawable.avatar_default);
		}
		final ActionPartInfo info = items.get(position);
		if (info != null) {
			String avatarUrl = ImageUrlUtil.getAvatarUrl150(info.getPartName(),
					info.getAvatar());
			// The image view is tagged with the URL built from the participant name and avatar
			// field, so the tag always names this row's picture.
			holder.avatarView.setTag(avatarUrl);
			asyncImageLoader.displayWithPlaceholder(avatarUrl,
					holder.avatarView, R.drawable.avatar_default);
			holder.avatarView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context,
					        OtherProfileActivity.class);
					intent.putExtra("o_uid", info.getPartName());
					context.startActivity(intent);
				}
			});
			holder.nicknameTextView.setText(ExpressionUtil
					.getExpressionString(context, info.getNickname(),
							false));
			// Gender 0 gets the girl badge, and any other value, including unknown ones, gets the
			// boy badge.
			if(info.getGender()==0){
				holder.ageTextView
					.setBackgroundResource(R.drawable.setting_girl);
			}else{
				holder.ageTextView
				.setBackgroundResource(R.drawable.setting_boy);
			}
			// Two trailing spaces follow the age so the text sits inside the badge background.
			holder.ageTextView.setText(info.getAge() + "  ");
			holder.actionTitleTextView.setText(info.getActionTitle());
			holder.beansNumberTextView.setText(info.getBeansNumber()+"枚");
			holder.reasonTextView.setText(info.getReason());
			holder.descTextView.setText(info.getAvatar());
			
			holder.actionTitleTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, ActionInfoActivity.class);
					intent.putExtra("ACTION_INFO_ID", info.getActionId());
					context.startActivity(intent);
				}
			});	
			
			
			
			// The sign field is parsed as a date-time and shown as a relative time. A parse
			// failure or any other exception leaves the time blank, so the row is not left showing
			// the previous row's time.
			try {
				holder.timeTextView
						.setText(DateUtil.formatRecentTime(DateUtil
								.parseDateTime(info.getSign())));
			} catch (Exception e) {
				e.printStackTrace();
				holder.timeTextView.setText("");
			}
			// Status 1 means the beans are already refunded, so the button shows that and cannot
			// be clicked. Statuses 0, 2 and 3 show the agree label and can be clicked. Any other
			// value leaves the label, background and clickability as a recycled row had them.
			if (info.getAppealStatus() == 0) {
				holder.passTextView.setText("同意");
				holder.passTextView.setBackgroundResource(R.drawable.part_manage_unpass);
				holder.passTextView.setClickable(true);
			} else if (1 == info.getAppealStatus()) {
				holder.passTextView.setText("已退豆");
				holder.passTextView.setBackgroundResource(R.drawable.part_manage_passed);
				holder.passTextView.setClickable(false);
			} else if (2 == info.getAppealStatus()) {
				holder.passTextView.setText("同意");
				holder.passTextView.setBackgroundResource(R.drawable.part_manage_unpass);
				holder.passTextView.setClickable(true);
			}else if (3 == info.getAppealStatus()) {
				holder.passTextView.setText("同意");
				holder.passTextView.setBackgroundResource(R.drawable.part_manage_unpass);
				holder.passTextView.setClickable(true);
			}
			// This listener is set for every status. Setting a listener makes the view clickable
			// again, so the status 1 check has to run after it.
			holder.passTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ProgressDialogHelper.showProgress("请稍候...", context);
					// Only the position is stored; the worker looks the item up again when it
					// runs, so the row must still be at that index.
					curr_index = position;
					GetPassThread imThread = new GetPassThread();
					MainApplication.getThreadPool().submit(imThread);
				}
			});
			if (1 == info.getAppealStatus()) {
				// 设置监听会使其重新可点击
				holder.passTextView.setClickable(false);
			}
		}
		return convertView;
	}

	class ActionDiscussHolder {
		ImageView avatarView;
		TextView nicknameTextView;
		TextView ageTextView;
		TextView beansNumberTextView;
		TextView descTextView;
		TextView reasonTextView;
		TextView timeTextView;
		TextView actionTitleTextView;
		TextView passTextView;
	}

	/**
	 * Submitted to a thread pool rather than started, so only run() is used. Its only link to the
	 * UI is the message it sends to GetPassHandler.
	 */
	public class GetPassThread extends Thread {
		@Override
		public void run() {
			Message message = GetPassHandler.obtainMessage();
			// The item comes from the shared list at curr_index, as set by the most recent click.
			ActionPartInfo info=items.get(curr_index);
			try {
				UserMediator userMediator = (UserMediator) MediatorManager
						.getInstance().getMediator("UserMediator");
				ActionMediator mediator = (ActionMediator) MediatorManager
						.getInstance().getMediator("ActionMediator");
				// A call that throws MCException becomes arg1 = 1 with the exception text in obj.
				// Any other exception escapes run(), no message is sent and the progress dialog
				// stays open.
				mediator.getFlashDateExtra(info.getPartName(),info.getPartId());
				message.arg1 = 0;
			} catch (MCException e) {
				message.arg1 = 1;
				message.obj = e.getMessage();
				e.printStackTrace();
			}
			// The message is sent whatever the result, so the handler always gets the chance to
			// dismiss the dialog.
			GetPassHandler.sendMessage(message);
		}
	}
	
	/**
	 * Made with the no-argument Handler constructor, so it runs handleMessage on the looper of the
	 * thread that built the adapter. That thread must have a looper when the adapter is created.
	 */
	Handler GetPassHandler = new Handler() {
		public void handleMessage(Message message) {
			ProgressDialogHelper.dismissProgress();
			if (message.arg1 == 0) {
				
				// On success the list view is cast and told to refresh, so the rows redraw from
				// newly loaded data with the new appeal status.
				ToastUtils.showToast("操作成功！", context);
				((ExtendedListViewNoEmptyView) listView).startRefresh(true);
				
			} else if (message.arg1 == 1) {
				// arg1 = 1 always comes with obj set from the exception message. The string
				// conversion therefore needs that message to be non-null.
				ToastUtils.showToast(message.obj.toString(), context);
			}
		}
	};
}
