/*
 * End-to-end Robolectric test of paying for an order against a local StubServer. It first
 * registers a phone user with raw HTTP form posts and pulls the new uid out of the JSON reply. It
 * then builds a PaymentManager from the registry's transaction and user mediators and pays a Gift
 * for that uid. Finally it waits until the app starts WXPayEntryActivity, runs that screen with
 * the started intent, and expects the "支付取消" (payment cancelled) toast. The xunle.host system
 * property points both the app and the post helper at the stub server for the whole class.
 */
package com.daldania.xunle.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.daldania.xunle.mediator.FlowerTaskMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.payment.Gift;
import com.daldania.xunle.wxapi.WXPayEntryActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Starting on port 0 and reading the bound port back from server.port() avoids a fixed
		// port; the trailing slash lets paths such as xlb/register/reg be appended directly.
		server = StubServer.start(0);
		System.setProperty("xunle.host", "http://127.0.0.1:" + server.port() + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Posts the form as a UTF-8 body and returns the whole reply. setDoOutput makes
	 * HttpURLConnection send a POST, and the \A delimiter makes Scanner read the entire stream as
	 * one token. An empty reply body throws NoSuchElementException from next().
	 */
	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("xunle.host") + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return body;
	}

	@Test
	public void payRecordsTheOrderAndWeChatAnswersUnpaid() throws Exception {
		// The captcha must be requested before registering so the stub server holds a code that
		// smsCode can return for this phone and type "1".
		post("xlb/register/sendcaptcha", "phone=13800000009&type=1");
		String reg = post("xlb/register/reg", "phone=13800000009&password=pw&validate_code=" + server.smsCode("13800000009", "1"));
		// Pulls the uid value out of the JSON whether it is quoted or not, e.g. {"uid":"42","x":1}
		// gives 42. If the body has no uid key, replaceAll matches nothing and the whole body
		// comes back unchanged.
		String uid = reg.replaceAll(".*\"uid\"\\s*:\\s*\"?([^\",}]+).*", "$1");

		Application app = RuntimeEnvironment.getApplication();
		MediatorManager mediators = MediatorManager.getInstance();
		PaymentManager payments = new PaymentManager(app,
				(FlowerTaskMediator) mediators.getMediator("TransactionMediator"),
				(UserMediator) mediators.getMediator("UserMediator"));
		Gift order = new Gift();
		order.setUserId(uid);
		order.setCount(60);
		order.setIndex(1);
		order.setRate(30);
		order.setScore(600f);
		payments.pay(order);

		Intent answer = null;
		// Polls up to 100 times with 50 ms sleeps (about 5 s). Each round idles the main looper so
		// work posted back from other threads runs before the check for a started activity.
		for (int i = 0; i < 100 && answer == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			answer = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(answer);
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// setup drives the pay entry screen through its lifecycle with the captured intent; its
		// handling of the stub server's answer must end in the cancel toast checked next.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
	}
}
