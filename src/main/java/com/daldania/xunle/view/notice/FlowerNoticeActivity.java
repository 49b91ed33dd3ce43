/*
 * Shows a red-bean notice dialog with text from the INFO extra and a sender name taken from the
 * launching intent. The REQUEST_TYPE extra picks where that name comes from: a serialized chat
 * user for chat requests, or separate string extras for comment requests. It also decides where
 * the reply button leads: the chat screen or the post detail screen. A static listener is told
 * true when the page is created, and false on any key press or any of the three buttons, so the
 * party that registered it can track whether this notice is showing.
 */
package com.daldania.xunle.view.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.DynamicMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.chat.ChattingActivity;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.dynamic.DynamicDetailActivity;
import com.daldania.xunle.view.setting.ExchangeActivity;

/**
 * 红豆通知页面
 *
 */
public class FlowerNoticeActivity extends AbstractActivity {

	// 页面返回请求码
	public final static int RESULT_BASE = 239;
	/**
	 * Each result code is an offset from RESULT_BASE: 239 + 1 = 240, then 241 and 242.
	 */
	public final static int REPLY_RESULT = RESULT_BASE + 1;
	public final static int CASH_RESULT = RESULT_BASE + 2;
	public final static int ROGER_RESULT = RESULT_BASE + 3;

	private int requestType;// 请求码
	/**
	 * These are the only REQUEST_TYPE values acted on. Any other value, including the -1 default,
	 * leaves the sender fields null, so the reply button just closes the page.
	 */
	public final static int CHAT_REQUEST = 17;
	public final static int COMMENT_REQUEST = 18;

	// 私聊需要对象
	private ChatUserBean mChatUserBean;
	private UserMediator userMediator;

	// 动态需要的参数
	private String dynamicId;
	private String uid;

	public interface onClickIsShowListener {
		public void dialogShow(boolean str);
	}

	/**
	 * Fires for every key, not just back. It reports the notice as hidden and then falls through
	 * to the default handling.
	 */
	public boolean onKeyDown(int arg0, KeyEvent arg1) {
		if (listener != null) {
			listener.dialogShow(false);
		}
		return super.onKeyDown(arg0, arg1);
	};

	/**
	 * Because the field is static, a listener set through any instance stays for later instances
	 * until it is replaced.
	 */
	public static onClickIsShowListener listener;

	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folwer_notice_activity);
		userMediator = (UserMediator) this.mediatorManager.getMediator("UserMediator");
		TextView nameTextView = (TextView) findViewById(R.id.nameTextView);
		TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
		infoTextView.setText(getIntent().getStringExtra("INFO"));

		requestType = this.getIntent().getIntExtra("REQUEST_TYPE", -1);
		if (requestType == CHAT_REQUEST) {
			// The chat case needs KEY_CHATUSER to be present, because its id and nickname are read
			// straight away.
			mChatUserBean = (ChatUserBean) this.getIntent().getSerializableExtra("KEY_CHATUSER");
			uid = mChatUserBean.getId();
			nickName = mChatUserBean.getNickname();
		} else if (requestType == COMMENT_REQUEST) {
			dynamicId = this.getIntent().getStringExtra("DYNAMICID");
			uid = this.getIntent().getStringExtra("UID");
			nickName = this.getIntent().getStringExtra("NICKNAME");
		}
		if (listener != null) {
			listener.dialogShow(true);
		}
		// The nickname goes through ExpressionUtil before display, so expression markup in the
		// name is rendered rather than shown as raw text.
		nameTextView.setText(ExpressionUtil.getExpressionString(this,nickName,false));
	}

	//查看回复
	public void onReplyButtonClick(View v) {
		if (listener != null) {
			listener.dialogShow(false);
		}
		if (requestType == CHAT_REQUEST) {
			Intent intent = new Intent(FlowerNoticeActivity.this, ChattingActivity.class);
			intent.putExtra("KEY_CHATUSER", mChatUserBean);
			// 正常进入聊天页面，不是直接缘分速配
			intent.putExtra("isFast", false);
			startActivity(intent);
		} else if (requestType == COMMENT_REQUEST) {
			Intent intent = new Intent(FlowerNoticeActivity.this, DynamicDetailActivity.class);
			// The detail page receives the current user's id from UserMediator, not the sender's
			// uid.
			intent.putExtra("userId", userMediator.getUserId());
			intent.putExtra("dynamicId", dynamicId);
			startActivity(intent);
			// Sent after the detail page is started, so receivers of this action learn that a post
			// notice was handled.
			sendBroadcast(new Intent(DynamicMediator.RING_DYNAMIC_ARRIVED_ACTION));
		}
		// Reached in every branch, so the notice closes even when the request type matched neither
		// case.
		this.finish();
	}

	// 提现
	public void onCashButtonClick(View view) {
		startActivity(new Intent(FlowerNoticeActivity.this, ExchangeActivity.class));
		if (listener != null) {
			listener.dialogShow(false);
		}
		this.finish();
	}

	// 狠忍一下，这里就finish
	public void onRogerButtonClick(View v) {
		if (listener != null) {
			listener.dialogShow(false);
		}
		this.finish();
	}

	/**
	 * This instance method writes the static field, so it replaces the listener for all instances.
	 */
	public void setListener(onClickIsShowListener listener) {
		FlowerNoticeActivity.listener = listener;
	}

}
