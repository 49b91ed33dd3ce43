/*
 * Robolectric test of the blacklist screen against a StubServer that is started fresh for each
 * test, with xunle.host cleared afterwards. It registers two users, and the second registration
 * leaves "me" as the user mediator's current user. It then has that user block the first one
 * through FriendMediator and opens BlackListActivity. The list must show one row. Clicking that
 * row's second child must empty the list and also the blacklist read back through the mediator.
 */
package com.daldania.xunle.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.view.setting.BlackListActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** K4: the blacklist screen lists the users I blocked and unblocks them on the server. */
@RunWith(RobolectricTestRunner.class)
public class BlackListJobTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("xunle.host", "http://127.0.0.1:" + server.port() + "/");
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("xunle.host");
	}

	/**
	 * Requests a code, registers with it and returns the uid the mediator now holds. Each call
	 * switches the current user, which is why the blocked user is registered before me.
	 */
	private String register(UserMediator users, String phone) throws Exception {
		users.sendVerifyCode(phone);
		users.registerFull(phone, "secret1", 1, server.smsCode(phone, "1"), 1, "", "CN", "", "1990-01-01", "", "");
		return users.getUserId();
	}

	/**
	 * Polls up to 50 rounds of a 100 ms sleep plus 100 ms of main-looper time (about 5 s each way)
	 * until the adapter shows the expected row count, then asserts it, so a wrong count fails only
	 * after the wait.
	 */
	private static void waitFor(ListView list, int rows) throws InterruptedException {
		for (int i = 0; i < 50 && list.getAdapter().getCount() != rows; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(rows, list.getAdapter().getCount());
	}

	@Test
	public void listsBlockedUsersAndUnblocks() throws Exception {
		UserMediator users = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		FriendMediator friends = (FriendMediator) MediatorManager.getInstance().getMediator("FriendMediator");
		String blocked = register(users, "13900000002");
		String me = register(users, "13900000001");
		friends.addBlacklist(me, blocked);

		BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.blacklist_listview);
		waitFor(list, 1);
		// A null convertView makes the adapter build a fresh row; its child at index 1 is the
		// control the test clicks to unblock.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		row.getChildAt(1).performClick();
		waitFor(list, 0);
		// Checking through FriendMediator confirms the unblock reached the server, not just the
		// on-screen list.
		assertTrue(friends.getBlacklist(me).isEmpty());
	}
}
