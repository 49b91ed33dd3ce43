package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ServiceUtils;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.mediator.FlowerTaskMediator;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.MainActivity;
import com.daldania.xunle.view.MainActivityTest;
import com.daldania.xunle.view.common.WebviewActivity;
import com.daldania.xunle.view.notice.FlowerNoticeActivity;
import com.daldania.xunle.view.setting.BuyFlowersActivity;
import com.daldania.xunle.view.setting.ExchangeActivity;
import com.daldania.xunle.view.setting.FreeFlowerListActivity;
import com.daldania.xunle.view.setting.TaskSuccessActivity;
import com.daldania.xunle.wxapi.WXEntryActivity;
import com.daldania.xunle.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Area L: red beans, integral, payment and rewards. Beans are only ever credited by the server's payment notification, called here as the payment provider would. */
public class BeanJobsTest extends JobTest {

	/** Ends the login (and so the IM poller) so that nothing of this test runs into the next one. */
	@After
	public void logOut() throws Exception {
		if (ChatJobsTest.users().getCurrentUser() != null && !ChatJobsTest.users().isOffline()) {
			ChatJobsTest.users().logout();
		}
	}

	static FlowerTaskMediator flowers() {
		return mediator("TransactionMediator", FlowerTaskMediator.class);
	}

	/** The payment provider confirms an order to the server (xlb/pay/notify). */
	static void notifyPaid(String outTradeNo) throws MCException {
		HttpUtil.postWithArrays(ApiEndpoints.payNotifyUrl(), new String[] { "out_trade_no" }, new String[] { outTradeNo }, false);
	}

	/** An order recorded as PaymentManager records it, then paid. */
	static void buy(String uid, int beans) throws MCException {
		String no = uid + "_" + System.nanoTime();
		flowers().reportFlowerAction(no, uid, 1, 1, uid, beans, 30, beans * 20f, no);
		notifyPaid(no);
	}

	/** Logs in a user who got the given integral by collecting as many beans given in chat. */
	static User withIntegral(int points) throws Exception {
		User giver = logIn();
		buy(giver.getUid(), points);
		String phone = newPhone();
		User me = register(phone);
		ChatJobsTest.chat().setChatUser(ChatJobsTest.peer(me));
		ChatJobsTest.chat().sendFlower(ChatJobsTest.chat().newFlowerMsg(points));
		ChatJobsTest.users().logout();
		ChatJobsTest.users().login(phone, "secret");
		ChatJobsTest.chat().setChatUser(ChatJobsTest.peer(giver));
		assertEquals(points, ChatJobsTest.chat().collectFlowerReward());
		return ChatJobsTest.users().getCurrentUser();
	}

	static Intent nextStarted() throws Exception {
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(next);
		return next;
	}

	/** L1/L2: tapping a package (30 yuan) pays through WeChat; "paid" alone grants nothing, the server's notification credits
	 * the beans the screen then shows, and three months of VIP (one per 10 yuan). */
	@Test
	public void buyingBeansIsCreditedOnlyByThePaymentNotice() throws Exception {
		final User me = logIn();
		ActivityController<BuyFlowersActivity> c = Robolectric.buildActivity(BuyFlowersActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.listview);
		WXAPIFactory.answerNextRequestWith(BaseResp.ErrCode.ERR_OK);
		shadowOf(Looper.getMainLooper()).idle();
		ScreenWalkTest.tap(list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.layout_parent));
		Intent answer = nextStarted();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		ChatJobsTest.users().refreshProfile(0, 0);
		assertEquals(0, ChatJobsTest.users().getCurrentUser().getBeans());
		notifyPaid(server.lastOrder(me.getUid()));
		notifyPaid(server.lastOrder(me.getUid()));
		c.pause().resume();
		final TextView left = (TextView) c.get().findViewById(R.id.text_flower_number);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "红豆剩余:165枚".equals(left.getText().toString());
			}
		});
		assertTrue(ChatJobsTest.users().getVipExpireTime().length() > 0);
		assertTrue(ChatJobsTest.users().getCurrentUser().isVip());
	}

	/** Rule: a notification for an order the server never recorded is refused. */
	@Test
	public void noticeForAnUnknownOrderIsRefused() throws Exception {
		logIn();
		try {
			notifyPaid("no-such-order");
			fail();
		} catch (MCException e) {
			assertEquals(-4, e.getErrorCode());
		}
	}

	/** L3: the exchange screen's bean tab exchanges integral for beans, two points a bean, up to half the integral. */
	@Test
	public void integralIsExchangedForBeans() throws Exception {
		User me = withIntegral(10);
		ExchangeActivity screen = Robolectric.buildActivity(ExchangeActivity.class).setup().recreate().get(); // e.g. rotated
		assertEquals("10", ((TextView) screen.findViewById(R.id.text_integral)).getText().toString());
		screen.findViewById(R.id.button_submit).performClick();
		until(new Callable<Boolean>() { // the screen's handler has run (it reads the user the @After logs out)
			public Boolean call() {
				return "兑换红豆成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, ChatJobsTest.users().getCurrentUser().getIntegral());
		assertEquals(15, ChatJobsTest.users().getCurrentUser().getBeans());
		try {
			flowers().fetchTask(me.getUid(), 1);
			fail();
		} catch (MCException e) {
			assertEquals(-15, e.getErrorCode());
		}
	}

	/** L4: on the exchange screen's cash tab 1000 points cash out as 100 yuan; L5 (no screen opens it): a phone top-up needs video verification (-17). */
	@Test
	public void integralCashesOutAndTopUpNeedsVerification() throws Exception {
		User me = withIntegral(1000);
		try {
			flowers().fetchFlowerValue(me.getUid(), 10, "13900000000");
			fail();
		} catch (MCException e) {
			assertEquals(-17, e.getErrorCode());
		}
		ActivityController<ExchangeActivity> c = Robolectric.buildActivity(ExchangeActivity.class).setup();
		c.get().findViewById(R.id.radiobutton_money).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ExchangeActivity screen = c.recreate().get(); // e.g. rotated
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.layout_exchange_money).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.zhifubao_accoundt_edit)).setText("me@alipay");
		((EditText) screen.findViewById(R.id.zhifubao_name_edit)).setText("张三");
		screen.findViewById(R.id.button_submit).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "提现申请已提交！".equals(ShadowToast.getTextOfLatestToast()) && ChatJobsTest.users().getCurrentUser().getIntegral() == 0;
			}
		});
		try {
			flowers().submitFlowerTask(me.getUid(), 100, "me@alipay", "张三");
			fail();
		} catch (MCException e) {
			assertEquals(-15, e.getErrorCode());
		}
	}

	/** L4: submitting the cash tab before an amount is picked asks for one and sends nothing. */
	@Test
	public void cashOutWithoutAnAmountAsksForOne() throws Exception {
		withIntegral(1000);
		ExchangeActivity screen = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
		screen.findViewById(R.id.radiobutton_money).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.zhifubao_accoundt_edit)).setText("me@alipay");
		((EditText) screen.findViewById(R.id.zhifubao_name_edit)).setText("张三");
		screen.findViewById(R.id.button_submit).performClick();
		assertEquals("请选择提现金额！", ShadowToast.getTextOfLatestToast());
		ChatJobsTest.users().refreshProfile(0, 0);
		assertEquals(1000, ChatJobsTest.users().getCurrentUser().getIntegral());
	}

	/** L6: the free-beans list offers the daily login task; its button claims it, once a day. */
	@Test
	public void dailyLoginRewardIsClaimedOnce() throws Exception {
		User me = logIn();
		FreeFlowerListActivity screen = freeBeans();
		screen.findViewById(R.id.login_task_button).performClick();
		assertEquals(TaskSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
		try {
			flowers().recordFlowerEvent(me.getUid(), 2, "");
			fail();
		} catch (MCException e) {
			assertEquals(-1, e.getErrorCode());
		}
		ChatJobsTest.users().refreshProfile(0, 0);
		assertEquals(5, ChatJobsTest.users().getCurrentUser().getBeans());
	}

	/** L7: a news item's button on the free-beans list shares it to WeChat; the share reported back to WXEntryActivity claims the reward. */
	@Test
	public void sharedNewsIsRewarded() throws Exception {
		logIn();
		ListView list = (ListView) freeBeans().findViewById(R.id.list_view);
		WXAPIFactory.answerNextRequestWith(BaseResp.ErrCode.ERR_OK);
		list.getAdapter().getView(0, null, list).findViewById(R.id.share_task_button).performClick();
		Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).setup();
		awaitBroadcast(new Intent("com.daldania.xunle.TASK_SUCCESS"));
		ChatJobsTest.users().refreshProfile(0, 0);
		assertEquals(10, ChatJobsTest.users().getCurrentUser().getBeans());
	}

	/** L9: the campaign page's download link shares the page to WeChat; the share is recorded and the page reloads. */
	@Test
	public void luckDrawLinkSharesThePage() throws Exception {
		logIn();
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("url", ApiEndpoints.downloadUrl())
				.putExtra("shareUrl", ApiEndpoints.downloadUrl()).putExtra("shareText", "抽奖")).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		WXAPIFactory.answerNextRequestWith(BaseResp.ErrCode.ERR_OK);
		// the page's link, as the WebView engine (not run under Robolectric) hands it to the client
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ApiEndpoints.downloadUrl());
		Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).setup();
		awaitBroadcast(new Intent("SendLuckDraw"));
	}

	/** Rule: a share WeChat reports as cancelled claims nothing. */
	@Test
	public void cancelledShareClaimsNothing() throws Exception {
		logIn();
		WXEntryActivity.SHARE_TYPE = WXEntryActivity.SHARE_FLOWER;
		WXEntryActivity.NEWS_ID = "1";
		WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "x").sendReq(new SendMessageToWX.Req());
		Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).setup();
		Thread.sleep(300);
		ChatJobsTest.users().refreshProfile(0, 0);
		assertEquals(0, ChatJobsTest.users().getCurrentUser().getBeans());
	}

	/** L10: beans given in chat while the app is open bring up the notice naming the giver and the beans; "Reply" opens the chat with them. */
	@Test
	public void beanNoticeNamesTheGiverAndLeadsToTheChat() throws Exception {
		String pa = newPhone(), pb = newPhone();
		User giver = ChatJobsTest.named(register(pa), "阿甲"), me = register(pb);
		ChatJobsTest.logInChat(pa);
		buy(giver.getUid(), 3);
		ChatJobsTest.chat().setChatUser(ChatJobsTest.peer(me));
		ChatJobsTest.chat().buildAndSend(null, ChatJobsTest.chat().sendFlower(ChatJobsTest.chat().newFlowerMsg(3)));
		ChatJobsTest.awaitSent(giver.getUid(), me.getUid(), 1);
		new MainActivityTest().sandboxFlagsOff();
		Robolectric.buildActivity(MainActivity.class).setup();
		ServiceUtils.foreground = true;
		ChatJobsTest.logInChat(pb);
		FlowerNoticeActivity screen = Robolectric.buildActivity(FlowerNoticeActivity.class, nextStarted()).setup().get();
		assertEquals("阿甲", ((TextView) screen.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("TA送给了你3枚红豆", ((TextView) screen.findViewById(R.id.infoTextView)).getText().toString());
		withText(screen, "Reply").performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(giver.getUid(), ((ChatUserBean) chat.getSerializableExtra("KEY_CHATUSER")).getId());
	}

	/** The free-beans screen once it has loaded the tasks. */
	private static FreeFlowerListActivity freeBeans() throws Exception {
		FreeFlowerListActivity screen = Robolectric.buildActivity(FreeFlowerListActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.list_view);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return screen;
	}
}
