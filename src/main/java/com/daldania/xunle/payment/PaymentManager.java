/*
 * The constructor creates and registers one IWXAPI for the app id. pay hands each Gift to the
 * shared thread pool, where prepare loads the Credential, reports the order and returns a signed
 * PayReq for api.sendReq. An MCException at any step stops the flow before sendReq is called.
 */
package com.daldania.xunle.payment;

import android.content.Context;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.FlowerTaskMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.payment.Credential;
import com.daldania.xunle.model.payment.Gift;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * Buying beans (flowers) with WeChat Pay: fetch the pay keys, record the order on the server
 * (payOrderAdd), then send a signed PayReq. The result arrives in WXPayEntryActivity; beans are
 * credited by the server only when the payment is notified as paid.
 */
public class PaymentManager {

	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String WX_PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
	/** WeChat fee_type 1: RMB. */
	private static final int FEE_TYPE_RMB = 1;

	private final Context context;
	private final FlowerTaskMediator flowerTaskMediator;
	private final UserMediator userMediator;
	private final IWXAPI api;

	public PaymentManager(Context context, FlowerTaskMediator flowerTaskMediator, UserMediator userMediator) {
		this.context = context;
		this.flowerTaskMediator = flowerTaskMediator;
		this.userMediator = userMediator;
		// Registering once here means every later sendReq goes through the same registered api
		// instance.
		api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		api.registerApp(WX_APP_ID);
	}

	/** Runs off the UI thread; failures are shown as toasts. */
	public void pay(final Gift order) {
		MainApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// sendReq returning false means WeChat did not take the request, which shows a
					// toast. An MCException from prepare shows its error code instead. The
					// IllegalStateException that sha1 can throw is not caught here.
					if (!api.sendReq(prepare(order))) {
						ToastUtils.showToast("支付失败", context);
					}
				} catch (MCException e) {
					ToastUtils.showErrorToast(e.getErrorCode(), context);
				}
			}
		});
	}

	private PayReq prepare(Gift order) throws MCException {
		Credential credential = flowerTaskMediator.fetchFlowerSummary();
		// For userId "u1" at 12345678 ms this gives "u1_12345678", which also becomes the prepay
		// id.
		String outTradeNo = order.getUserId() + "_" + System.currentTimeMillis();
		// WeChat's prepay service is not called from the app: the order number stands for the prepay id.
		String prepayId = outTradeNo;
		// The order is reported before the request is built, so if this throws, no payment is
		// started. The report carries userMediator's user id alongside the order's own userId.
		flowerTaskMediator.reportFlowerAction(outTradeNo, userMediator.getUserId(), order.getIndex(),
				FEE_TYPE_RMB, order.getUserId(), order.getCount(), order.getRate(), order.getScore(), prepayId);

		PayReq req = new PayReq();
		req.appId = WX_APP_ID;
		req.partnerId = WX_PARTNER_ID;
		req.prepayId = prepayId;
		// A random UUID without dashes gives a 32-character hex nonce.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// The timestamp is in seconds, not milliseconds: 12345678 ms becomes "12345".
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		// SHA-1 (lower-case hex) of the fields in name order, with the PaySignKey as "appkey".
		req.sign = sha1("appid=" + req.appId + "&appkey=" + credential.getSessionToken()
				+ "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId
				+ "&timestamp=" + req.timeStamp);
		return req;
	}

	/**
	 * Each of the 20 digest bytes becomes two hex digits, 40 characters in all. %02x on a negative
	 * byte prints its unsigned value, so -1 gives "ff", and Locale.US keeps the digits ASCII.
	 * Checked lookup and encoding errors are rethrown as IllegalStateException.
	 */
	private static String sha1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format(Locale.US, "%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
