// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi). WeChat itself is not here: sendReq
// answers at once as WeChat would, by starting the app's <package>.wxapi.WXPayEntryActivity (pay)
// or .wxapi.WXEntryActivity (share, sign-in) with the response in the intent, which handleIntent
// reads back. Every answer is ERR_USER_CANCEL (nothing paid, shared or signed in) unless a test
// has called answerNextRequestWith(code) for the next request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {
	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String EXTRA_OPEN_ID = "_wxapi_baseresp_openId";
	private static Integer nextErrCode;

	private WXAPIFactory() {
	}

	/** Test hook: the response to the next request carries this error code (e.g. ERR_OK). */
	public static synchronized void answerNextRequestWith(int errCode) {
		nextErrCode = Integer.valueOf(errCode);
	}

	private static synchronized int takeErrCode() {
		int code = nextErrCode != null ? nextErrCode.intValue() : BaseResp.ErrCode.ERR_USER_CANCEL;
		nextErrCode = null;
		return code;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is ignored here, while the SDK then verifies the installed WeChat's
	 * signature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// Any id gives true here, while the SDK registers the id with WeChat.
				return true;
			}

			// The request's fields go unchecked here, unlike the SDK, which returns false for a
			// request failing its checks.
			@Override
			public boolean sendReq(BaseReq req) {
				boolean pay = req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX;
				int code = takeErrCode();
				Intent intent = new Intent();
				intent.setClassName(app.getPackageName(), app.getPackageName()
						+ (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_TYPE, req.getType());
				intent.putExtra(EXTRA_ERR_CODE, code);
				intent.putExtra(EXTRA_ERR_STR, code == BaseResp.ErrCode.ERR_OK ? "" : "cancelled");
				intent.putExtra(EXTRA_TRANSACTION, req.transaction);
				intent.putExtra(EXTRA_OPEN_ID, req.openId);
				app.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				BaseResp resp;
				switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
				case ConstantsAPI.COMMAND_PAY_BY_WX:
					resp = new PayResp();
					break;
				case ConstantsAPI.COMMAND_SENDAUTH:
					// The code field stays null even on ERR_OK here, unlike the SDK, whose sign-in
					// response carries the authorization code.
					resp = new SendAuth.Resp();
					break;
				default:
					resp = new SendMessageToWX.Resp();
					break;
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
