/*
 * Receives WeChat Pay results, shows a toast and records an analytics event for each outcome, then
 * closes after a delay. The WeChat API routes each incoming intent to onReq, which only logs, or
 * to onResp.
 */
package com.daldania.xunle.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.daldania.xunle.R;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.view.AbstractActivity;

public class WXPayEntryActivity extends AbstractActivity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";
	
    private IWXAPI api;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxentry_layout);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	/**
	 * Replacing the stored intent keeps getIntent in step with the result now being handled.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests are only logged, and the activity stays open, unlike the pay path.
		Log.i(TAG, "openid = " + req.openId);
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			Log.i(TAG, "goToGetMsg");
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			Log.i(TAG, "goToShowMsg");
			break;
		case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
			Log.i(TAG, "COMMAND_LAUNCH_BY_WX");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Responses of any other type leave the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Error codes other than these three get no toast or event, yet the activity still
			// closes after the delay.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				MobclickAgent.onEvent(this, "buy_success");
				ToastUtils.showToast("支付成功", this);
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				MobclickAgent.onEvent(this, "buy_failure");
				ToastUtils.showToast("支付失败", this);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				MobclickAgent.onEvent(this, "buy_failure");
				ToastUtils.showToast("支付取消", this);
				break;
			}

			// 支付完成后2秒关闭WXPayEntryActivity
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 2000);
		}
	}
}
