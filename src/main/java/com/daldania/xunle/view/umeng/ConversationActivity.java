/*
 * Shows a feedback conversation as a chat list and lets the user send new messages into it.
 * onCreate restores or creates the conversation whose id is stored per user. It attaches user and
 * device details through setUserInfo, builds a pinned prompt row and then calls sync. ReplyAdapter
 * reads the conversation's reply list on every call and places the pinned prompt at row 0, so
 * sending, pull-to-refresh and the sync callback only need notifyDataSetChanged to redraw. Rows
 * whose author field is "dev_reply" use one layout and all others use another.
 */
package com.daldania.xunle.view.umeng;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.fb.a_2;
import com.umeng.fb.d.b_2;
import com.umeng.fb.d.d;
import com.umeng.message.h;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.DeviceInfoUtil;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.view.AbstractActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationActivity extends AbstractActivity {

	private Context mContext;
	private ListView mListView;
	private Button sendBtn;
	private EditText inputEdit;
	private a_2 mAgent;
	/**
	 * Its reply list mComversation.a() backs every adapter row after the first, so it must be set
	 * before the adapter is attached.
	 */
	private com.umeng.fb.d.a_2 mComversation;
	/**
	 * Pinned prompt shown at row 0, marked with author "dev_reply" so it gets the developer
	 * layout.
	 */
	private b_2 mReply;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ReplyAdapter adapter;
	/**
	 * Set only by setUserInfo and used as the author id of mReply.
	 */
	private String mUid;

	/**
	 * getViewTypeCount must match the number of distinct values getItemViewType can return, here 0
	 * and 1, so ListView recycles each layout only into rows of the same type.
	 */
	private final int VIEW_TYPE_COUNT = 2;
	private final int VIEW_TYPE_USER = 0;
	private final int VIEW_TYPE_DEV = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom);
		mContext = this;
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		initView();
		mAgent = new a_2(this);
		// The conversation id is stored per user id, so each account keeps its own thread; an
		// empty value means none was saved yet.
		String fbId =PreferenceHelper.getString(userMediator.getUserId(),"umengFbId", "");
		if(!StringUtil.isEmpty(fbId)){
			mComversation = mAgent.a(fbId);
		}
		// Reached when no id was stored or the lookup returned null; a new conversation is made
		// and its id is saved for next time.
		if (mComversation == null) {//如果没有
			mComversation = new a_2(this).b();
			PreferenceHelper.saveString(userMediator.getUserId(),"umengFbId", mComversation.b());
		}
		// Must run before mReply is built, because it is what sets mUid.
		setUserInfo();
		mReply = new b_2("请填写联系方式，以便我们能尽快解决您的问题", mUid, "dev_reply",System.currentTimeMillis());
		adapter = new ReplyAdapter();
		mListView.setAdapter(adapter);
		mAgent.j();
		h.a(this).a();
		PreferenceHelper.saveInt(userMediator.getUserId(),"umengFbNum", 0);
		NotifyCancel();
		sync();
	}

	private void NotifyCancel() {
		String service = Context.NOTIFICATION_SERVICE;
		NotificationManager manager = (NotificationManager) getSystemService(service);
		// Cancels the notification of this app that was posted with id 0.
		manager.cancel(0);
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		mListView = (ListView) findViewById(R.id.fb_reply_list);
		sendBtn = (Button) findViewById(R.id.fb_send_btn);
		inputEdit = (EditText) findViewById(R.id.fb_send_content);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);
		findViewById(R.id.umeng_fb_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.umeng_fb_conversation_contact_entry).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(ConversationActivity.this, ContactActivity.class);
				startActivity(it);
				// overridePendingTransition exists only from API level 5, so older devices open
				// the contact screen without the slide.
				if (Build.VERSION.SDK_INT > 4) {
					overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
				}
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = inputEdit.getText().toString();
				// The field is cleared before the empty check, so even an empty send resets it;
				// empty input adds nothing and skips sync.
				inputEdit.getEditableText().clear();
				if (TextUtils.isEmpty(content)) {
					return;
				} else {
					mComversation.a(content);
					adapter.notifyDataSetChanged();
					scrollToBottom();
					sync();
				}
			}
		});

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				sync();
			}
		});

	}

	private void sync() {
		// Only the dev-reply callback does work: it stops the pull-to-refresh spinner and redraws
		// the list, while the send callback is left empty.
		mComversation.a(new com.umeng.fb.b_2() {

			@Override
			public void onSendUserReply(List<b_2> arg0) {

			}

			@Override
			public void onReceiveDevReply(List<b_2> replyList) {
				mSwipeRefreshLayout.setRefreshing(false);
				adapter.notifyDataSetChanged();
				scrollToBottom();
			}
		});
	}

	/**
	 * 有新消息到达，滚动到列表底部
	 */
	private void scrollToBottom() {
		// 定位到最后一条
		if (adapter.getCount() > 0) {
			// Rows are indexed 0 to getCount()-1, so the target is one past the last row; getCount
			// is at least 1 because of the pinned row.
			mListView.smoothScrollToPosition(adapter.getCount());
		}
	}

	private void setUserInfo() {
		d info = mAgent.d();
		if (info == null) {
			info = new d();
		}
		Map<String, String> contact = info.e();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		// 设置用户ID
		User user = userMediator.getCurrentUser();
		// An offline session or a missing user falls back to the mediator's user id and a fixed
		// guest nickname, so uid is filled either way.
		if (userMediator.isOffline() || user == null) {
			contact.put("uid", userMediator.getUserId());
			mUid = userMediator.getUserId();
			contact.put("nickname", "游客");
		} else {
			contact.put("uid", user.getUid());
			mUid = user.getUid();
			contact.put("nickname", user.getNickname());
		}
		info.a(contact);

		Map<String, String> remark = info.f();
		if (remark == null) {
			remark = new HashMap<String, String>();
		}
		// Device and install details go into the remark map alongside the contact map.
		remark.put("channel", MainApplication.getChannel());
		remark.put("udid", DeviceInfoUtil.getUniqueId(this));
		remark.put("ratio", DeviceInfoUtil.getScreenResolution(this));
		remark.put("network", DeviceInfoUtil.getNetworkType(this));
		remark.put("op", DeviceInfoUtil.getOperatorName(this));
		info.b(remark);
		mAgent.a(info);
		// mAgent.n() runs on a new thread so onCreate does not wait for it; nothing joins that
		// thread or reports its result.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mAgent.n();
			}
		}).start();
	}

	class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra row holds the pinned prompt: with 3 replies the count is 4, and rows 1 to
			// 3 map to list indexes 0 to 2.
			return mComversation.a().size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position > 0 ? mComversation.a().get(position - 1) : mReply;
		}

		@Override
		public long getItemId(int position) {
			return position > 0 ? position - 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// Row 0 always has the developer type to match mReply's author; other rows follow the
			// author field n of their reply.
			return position > 0 ? ("dev_reply".equals(mComversation.a().get(position - 1).n) ? VIEW_TYPE_DEV
					: VIEW_TYPE_USER) : VIEW_TYPE_DEV;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			b_2 reply = null;
			if (position == 0) {
				reply = mReply;
			} else {
				reply = mComversation.a().get(position - 1);
			}

			ViewHolder holder;
			// A recycled view already matches this row's layout because ListView groups recycling
			// by getItemViewType, so the layout choice only happens on inflation.
			if (convertView == null) {

				if ("dev_reply".equals(reply.n)) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_fb_dev_reply, null);
				} else {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_fb_user_reply, null);
				}

				holder = new ViewHolder();
				holder.replyContent = (TextView) convertView.findViewById(R.id.fb_reply_content);
				holder.replyProgressBar = (ProgressBar) convertView.findViewById(R.id.fb_reply_progressBar);
				holder.replyStateFailed = (ImageView) convertView.findViewById(R.id.fb_reply_state_failed);
				holder.replyData = (TextView) convertView.findViewById(R.id.fb_reply_date);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.replyContent.setText(reply.k);
			// Status marks apply only to user rows: r equal to "not_sent" shows the failed icon,
			// "sending" shows the progress bar, and any other value hides both.
			if (!"dev_reply".equals(reply.n)) {
				if ("not_sent".equals(reply.r)) {
					holder.replyStateFailed.setVisibility(View.VISIBLE);
				} else {
					holder.replyStateFailed.setVisibility(View.GONE);
				}
				if ("sending".equals(reply.r)) {
					holder.replyProgressBar.setVisibility(View.VISIBLE);
				} else {
					holder.replyProgressBar.setVisibility(View.GONE);
				}
			}
			// 复用的视图可能还显示着之前的时间
			holder.replyData.setVisibility(View.GONE);
			if (position == 0 || position == 1) {//第一条显示时间
				showTimeTextView(holder, reply);
			}else{
				if(position<=mComversation.a().size()){
					// Row p is compared with the row above it, list index p-2. For example,
					// timestamps 150000 ms apart show the time, while 90000 ms apart keep it
					// hidden, since the limit is 120000 ms.
					b_2 rePly = mComversation.a().get(position - 2);
					if (reply.q - rePly.q > 60000 * 2) {//两分钟以内的不显示
						showTimeTextView(holder, reply);
					} 
				}
				
			}
			
			return convertView;
		}

		private void showTimeTextView(ViewHolder holder, b_2 reply) {
			Date date = new Date(reply.q);
			// The pattern formats in the device's default time zone and locale, and a new
			// formatter is made on each call.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			holder.replyData.setText(format.format(date));
			holder.replyData.setVisibility(View.VISIBLE);
		}

		/**
		 * Holds a row's child views and is stored as the view's tag, so findViewById runs only
		 * when a row is inflated.
		 */
		class ViewHolder {
			TextView replyContent;
			ProgressBar replyProgressBar;
			ImageView replyStateFailed;
			TextView replyData;
		}
	}
}
