package com.daldania.xunle.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.daldania.xunle.account.AccountServiceImpl;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.Md5Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.StubServer;

/** Base of the job tests: the app as MainApplication joins it, against the replacement server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected static StubServer server;
	private static int phones = 0;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		System.setProperty("xunle.host", "http://127.0.0.1:" + server.port() + "/");
		ApiEndpoints.apiBaseUrl = null;
	}

	/** Lets the push stand-in's late command broadcasts (posted from its worker) reach this test's app, not the next one's. */
	@After
	public void drainMainLooper() throws Exception {
		Thread.sleep(300);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new phone number, registered with the SMS code the server issued. */
	protected static String newPhone() {
		return "1590000" + String.format("%04d", ++phones);
	}

	protected static User register(String phone) throws Exception {
		AccountServiceImpl accounts = new AccountServiceImpl();
		accounts.logoutUser(phone);
		return accounts.register("", phone, Md5Utils.md5String("secret"), 1, "dev" + phone, 0,
				server.smsCode(phone, "1"), "", "", "", "", "", "", "");
	}

	/** Registers a new user and logs in as the app does (UserMediator.login). */
	protected static User logIn() throws Exception {
		String phone = newPhone();
		register(phone);
		mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class).login(phone, "secret");
		return mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class).getCurrentUser();
	}

	/** Idles the main looper while the app's background threads work, until done holds (about 20 s at most). */
	static boolean idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.call()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	static void until(Callable<Boolean> done) throws Exception {
		assertTrue(idleUntil(done));
	}

	/** Waits until the app has sent a broadcast that matches the intent (action, data, type, categories). */
	static void awaitBroadcast(final Intent expected) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					if (sent.filterEquals(expected)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** The screen's first view showing text (for the layouts' buttons that have no id). */
	static View withText(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	protected static <T> T mediator(String key, Class<T> type) {
		return type.cast(MediatorManager.getInstance().getMediator(key));
	}
}
