/*
 * Robolectric tests of the app's entry screens against one StubServer shared by the class. The
 * first test goes from the splash screen past the update dialog to the tab host, then checks tab
 * switching, the guest's publish tab and hiding the tab bar. The second sends push extras that
 * must open a web page, and a new intent that must switch tabs. Waiting works by advancing the
 * main looper alongside real sleeps, so replies from the server have time to arrive.
 */
package com.daldania.xunle.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.view.chat.MessageActivity;
import com.daldania.xunle.view.common.WebviewActivity;

import java.time.Duration;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("xunle.host", "http://127.0.0.1:" + server.port() + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("xunle.host");
	}

	// ActivityGroup pages start through ActivityThread.startActivityNow, which on SDK 35 asks the
	// package manager for the SDK sandbox when a sandbox flag is on; Robolectric answers neither.
	@Before
	public void sandboxFlagsOff() {
		// Replaces the static FEATURE_FLAGS that Flags reads with flags whose predicate answers
		// false for every flag name.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags(
				new BiPredicate<String, Predicate<FeatureFlags>>() {
					@Override
					public boolean test(String name, Predicate<FeatureFlags> getter) {
						return false;
					}
				}));
	}

	/**
	 * Polls up to 100 rounds, each advancing 100 ms of main-looper time and then sleeping 100 ms,
	 * and returns the first intent the activity started, or null. getNextStartedActivity consumes
	 * the intent, so a second call will not see it again.
	 */
	private static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void splashOpensTheTabHost() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// the server offers a newer version: the user answers "not now" in the update dialog
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		// If no dialog appeared within the wait, getLatestAlertDialog is null and this line
		// throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent next = nextStarted(splash);
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// The splash screen's intent is passed on so MainActivity starts with whatever extras the
		// splash screen put there.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertSame(main, MainApplication.getInstance().mainActivity);
		ViewGroup tabBar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
		// The tab bar has six children. Index 4 must load MessageActivity under the "message" id
		// in the LocalActivityManager.
		assertEquals(6, tabBar.getChildCount());
		tabBar.getChildAt(4).performClick();
		assertTrue(main.getLocalActivityManager().getActivity("message") instanceof MessageActivity);
		// a guest gets the log-in prompt from the publish tab, not the publish menu
		tabBar.getChildAt(3).performClick();
		// For a guest, tab 3 starts no activity, and the selection stays on tab 4.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(tabBar.getChildAt(4).isSelected());
		main.hideTabHost(true);
		assertEquals(View.GONE, tabBar.getVisibility());
	}

	@Test
	public void pushExtrasOpenTheirScreen() throws Exception {
		// FROM 5 with a url must make MainActivity start WebviewActivity carrying the same url.
		Intent push = new Intent().putExtra("FROM", 5).putExtra("url", "http://127.0.0.1/a.html").putExtra("title", "t");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
		Intent next = nextStarted(main);
		assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://127.0.0.1/a.html", next.getStringExtra("url"));

		// A new intent with group=groupover must select tab 4 without recreating the activity.
		main.onNewIntent(new Intent().putExtra("group", "groupover"));
		assertTrue(((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(4).isSelected());
	}
}
