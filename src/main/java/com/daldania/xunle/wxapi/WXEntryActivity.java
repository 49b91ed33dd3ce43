/*
 * Receives the callbacks WeChat delivers after a share or login started from this app, records an
 * analytics event for each outcome, and closes itself. onCreate and onNewIntent pass the incoming
 * intent to the WeChat API, which calls onReq or onResp. For a few share types onResp hands work
 * to ShareSuccessTask on the application thread pool. That task reports the share to the server
 * through the mediators and posts its outcome back to mHanlder, which sends a broadcast or shows
 * an error toast and then finishes the activity.
 */
package com.daldania.xunle.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.FlowerTaskMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.view.AbstractActivity;

/**
 * 微信分享结果回调界面
 *
 */
public class WXEntryActivity extends AbstractActivity implements IWXAPIEventHandler {

	/**
	 * Static, so onResp and mHanlder both read whatever value was last assigned before WeChat
	 * returned; every unlisted value, including SHARE_FRIEND, takes the default branches.
	 */
	public static int SHARE_TYPE;

	public static final int SHARE_TIMELINE = 1;

	public static final int SHARE_FRIEND = 2;

	public static final int SHARE_LUCK_DRAW = 3;

	public static final int SHARE_HTML5 = 4;

	public static final int SHARE_FLOWER = 5;

	public static String NEWS_ID = "news_id";

	private final String TAG = WXEntryActivity.class.getSimpleName();

	private IWXAPI api;

	private Context context = WXEntryActivity.this;

	private UserMediator userMediator;

	private FlowerTaskMediator transactionMediator;

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it runs on that
	 * thread's looper and lets ShareSuccessTask finish the activity from the pool thread; arg1 0
	 * means success, any other value is an MCException error code.
	 */
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				// Chooses by the static SHARE_TYPE rather than msg.what; SHARE_TIMELINE only
				// closes the activity.
				switch (SHARE_TYPE) {
				case SHARE_FLOWER:
					sendBroadcast(new Intent(
							"com.daldania.xunle.TASK_SUCCESS"));
					break;
				case SHARE_LUCK_DRAW:
					Intent intent = new Intent("SendLuckDraw");
					sendBroadcast(intent);
					break;
				}
			} else {
				ToastUtils.showErrorToast(msg.arg1, context);
			}
			finish();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog);
		findViewById(R.id.confirmButton).setVisibility(View.VISIBLE);
		// Mediators must be ready before handleIntent, because onResp can start ShareSuccessTask,
		// which uses them.
		initMediater();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Mediators are fetched again before the new intent is handled, for the same reason as in
		// onCreate.
		initMediater();
		this.setIntent(intent);
		api.handleIntent(intent, this);
	}

	private void initMediater() {
		userMediator = (UserMediator) mediatorManager
				.getMediator(UserMediator.class.getSimpleName());
		transactionMediator = (FlowerTaskMediator) mediatorManager
				.getMediator("TransactionMediator");
	}

	@Override
	public void onReq(BaseReq req) {
		DebugLog.logInfo(TAG, "openid = " + req.openId);
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			DebugLog.logInfo(TAG, "goToGetMsg");
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			DebugLog.logInfo(TAG, "goToShowMsg");
			break;
		case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
			DebugLog.logInfo(TAG, "COMMAND_LAUNCH_BY_WX");
			break;
		}
		// Requests from WeChat are only logged, and the activity closes on every request type.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		DebugLog.logDebug(TAG, "resp = " + resp.toString());
		DebugLog.logDebug(TAG, "openid = " + resp.openId);
		DebugLog.logDebug(TAG, "transaction = " + resp.transaction);
		DebugLog.logDebug(TAG, "resp.getType() = " + resp.getType());
		DebugLog.logDebug(TAG, "resp.errCode() = " + resp.errCode);

		// Only auth responses carry a code, and only whether it is present is logged.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// 授权码不写入日志，只记录是否收到
			DebugLog.logDebug(TAG, "code received = "
					+ (((SendAuth.Resp) resp).code != null));
		}

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// For timeline, flower and luck draw shares, the activity stays open until
			// ShareSuccessTask posts to mHanlder; the default case calls finish at once, while the
			// toast below is still shown.
			switch (SHARE_TYPE) {
			case SHARE_TIMELINE:
				MobclickAgent.onEvent(this, "share_wx_timeline_success");
				shareSuccessToServer(SHARE_TIMELINE, 0);
				break;
			default:
				MobclickAgent.onEvent(this, "share_wx_session_success");
				finish();
				break;
			case SHARE_FLOWER:
				MobclickAgent.onEvent(this, "share_wx_flower_success");
				shareSuccessToServer(SHARE_FLOWER, 0);
				break;
			case SHARE_LUCK_DRAW:
				MobclickAgent.onEvent(this, "luckdraw_share_weixin_success");
				Log.i(TAG,
						"-------------------wxen  share success::");
				// The status passed to the server follows the outcome for luck draw shares: 1 for
				// success, 2 for cancel or denied auth, 3 for any other error code.
				shareSuccessToServer(SHARE_LUCK_DRAW, 1);
				break;
			case SHARE_HTML5:
				MobclickAgent.onEvent(this, "luckdraw_share_weixin_success");
				sendBroadcast(new Intent("com.daldania.xunle.SHARE_SUCCESS"));
				break;
			}
			ToastUtils.showToast("分享成功", context);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// Cancel and denied authorization are handled alike; only a luck draw share tells the
			// server about it.
			switch (SHARE_TYPE) {
			case SHARE_TIMELINE:
				MobclickAgent.onEvent(this, "share_wx_timeline_cancel");
				break;
			case SHARE_LUCK_DRAW:
				MobclickAgent.onEvent(this, "luckdraw_share_weixin_cancel");
				shareSuccessToServer(SHARE_LUCK_DRAW, 2);
				break;
			case SHARE_HTML5:
				MobclickAgent.onEvent(this, "luckdraw_share_weixin_cancel");
				break;
			case SHARE_FLOWER:
				break;
			default:
				MobclickAgent.onEvent(this, "share_wx_session_cancel");
				break;
			}
			finish();
			break;
		default:
			switch (SHARE_TYPE) {
			case SHARE_TIMELINE:
				MobclickAgent.onEvent(this, "share_wx_timeline_failure");
				break;
			case SHARE_LUCK_DRAW:
				MobclickAgent.onEvent(this, "luckdraw_share_weixin_failure");
				shareSuccessToServer(SHARE_LUCK_DRAW, 3);
				break;
			case SHARE_HTML5:
				MobclickAgent.onEvent(this, "luckdraw_share_weixin_failure");
				break;
			case SHARE_FLOWER:
				break;
			default:
				MobclickAgent.onEvent(this, "share_wx_session_failure");
				break;
			}
			finish();
			break;
		}
	}

	public void onClickConfirm(View v) {
		finish();
	}

	/**
	 * Returns at once; the server call runs on the shared thread pool, and mHanlder receives the
	 * result.
	 */
	public void shareSuccessToServer(int type, int status) {
		MainApplication.getThreadPool().execute(
				new ShareSuccessTask(type, status));
	}

	class ShareSuccessTask implements Runnable {

		public ShareSuccessTask(int type, int statues) {
			this.type = type;
			this.shareStatus = statues;
		}

		private int type = 0;

		private int shareStatus = 0;

		@Override
		public void run() {
			// what holds the share type, but the handler reads arg1 and SHARE_TYPE.
			Message msg = new Message();
			msg.what = type;
			try {
				// 更新
				switch (type) {
				case SHARE_TIMELINE: {
					long prime = userMediator.getCurrentUser().getPrime();
					// The flower status is fetched and stored only for a user whose prime value is
					// above zero; otherwise nothing is sent and the result still counts as
					// success.
					if (prime > 0) {
						int status = transactionMediator
								.getFlowerStatus(userMediator.getCurrentUser().getId());
						userMediator.setFlowerStatus(status);
					}
				}
					break;
				case SHARE_LUCK_DRAW:
					userMediator.updateFocus(userMediator.getUserId(),
							shareStatus);
					break;
				case SHARE_FLOWER:
					transactionMediator.recordFlowerEvent(userMediator
							.getUserId(), 1, NEWS_ID);
					break;
				}
				msg.arg1 = 0;
			} catch (MCException e) {
				// A failed call becomes a nonzero arg1, so the handler shows an error toast
				// instead of broadcasting.
				msg.arg1 = e.getErrorCode();
				e.printStackTrace();
			}
			mHanlder.sendMessage(msg);
		}
	}
}
