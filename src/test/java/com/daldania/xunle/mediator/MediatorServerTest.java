/*
 * Drives the mediators and account API end to end against a StubServer started once for the class.
 * The app's host is pointed at that server through the xunle.host system property. register signs
 * a phone up through AccountServiceImpl with an SMS code fetched from the server; tests then log
 * in via UserMediator and exercise chat, timeline and friend calls. Results that arrive
 * asynchronously are polled with await. Every test uses its own phone numbers, so accounts never
 * overlap between tests.
 */
package com.daldania.xunle.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldania.xunle.account.AccountServiceImpl;
import com.daldania.xunle.account.PublishApi;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.model.chat.ChatMsg;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.Md5Utils;
import com.easemob.chat.EMChat;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import stubserver.StubServer;

/** Jobs through the mediators down to the replacement server and the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediatorServerTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the property is then built from the port
		// the server actually got.
		server = StubServer.start(0);
		System.setProperty("xunle.host", "http://127.0.0.1:" + server.port() + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static User register(String phone) throws Exception {
		ApiEndpoints.apiBaseUrl = null;
		AccountServiceImpl accounts = new AccountServiceImpl();
		// Logs the phone out before registering it. The password is sent as an MD5 hash here,
		// while later logins pass the plain "secret".
		accounts.logoutUser(phone);
		return accounts.register("", phone, Md5Utils.md5String("secret"), 1, "dev" + phone, 0,
				server.smsCode(phone, "1"), "", "", "", "", "", "", "");
	}

	@Test
	public void logInConnectsChatAndLogOutMakesAGuest() throws Exception {
		User me = register("13700000003");
		UserMediator users = (UserMediator) MediatorManager.getInstance()
				.getMediator(MediatorManager.USER_MEDIATOR_KEY);
		users.login("13700000003", "secret");
		assertFalse(users.isOffline());
		assertEquals(me.getUid(), users.getUserId());
		// Polls EMChat for up to 50 × 100 ms, about 5 s, because the chat login may finish after
		// users.login returns.
		for (int i = 0; i < 50 && !EMChat.getInstance().isLoggedIn(); i++) {
			Thread.sleep(100);
		}
		assertTrue(EMChat.getInstance().isLoggedIn());
		users.logout();
		assertTrue(users.isOffline());
		// After logout the mediator reports GUEST_ID instead of the previous uid.
		assertEquals(UserMediator.GUEST_ID, users.getUserId());
	}

	private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Tries up to 100 times, 100 ms apart, which is about 10 s. Each round idles the main
		// looper so that posted callbacks can run. The final assert fails if the condition still
		// does not hold.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void textMessageReachesThePeer() throws Exception {
		final User a = register("13700000004"), b = register("13700000005");
		UserMediator users = (UserMediator) MediatorManager.getInstance()
				.getMediator(MediatorManager.USER_MEDIATOR_KEY);
		final ChatMediator chat = (ChatMediator) MediatorManager.getInstance()
				.getMediator(MediatorManager.CHAT_MEDIATOR_KEY);
		users.login("13700000004", "secret");
		await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return EMChat.getInstance().isLoggedIn();
			}
		});
		ChatUserBean peer = new ChatUserBean();
		peer.setId(b.getUid());
		peer.setHxId(b.getHxId());
		chat.setChatUser(peer);
		// Sends "hello" to the peer set just before. The wait then checks that the newest stored
		// message has reached SUCESSED before a switches to b.
		chat.buildAndSend("hello", null);
		await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return chat.loadMessages(a.getUid(), b.getUid(), 10, 10, false).get(0)
						.getMsgState() == ChatMsg.MessageState.SUCESSED;
			}
		});
		users.logout();
		users.login("13700000005", "secret");
		await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// Once logged in as b, a's single message must have arrived before its content is
				// read.
				return chat.countMessages(b.getUid(), a.getUid(), false) == 1;
			}
		});
		assertEquals("hello", chat.loadMessages(b.getUid(), a.getUid(), 10, 10, false).get(0).getContent());
		users.logout();
	}

	@Test
	public void likeCommentAndDeleteTheCommentOnAPost() throws Exception {
		User a = register("13700000006"), b = register("13700000007");
		File img = File.createTempFile("post", ".jpg");
		FileOutputStream out = new FileOutputStream(img);
		// The image is three arbitrary bytes; PublishApi still accepts the upload.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		assertTrue(new PublishApi().sendDynamicWithImages(0, a.getUid(), "post", Collections.singletonList(img.getPath()), null));
		FriendRingMediator ring = (FriendRingMediator) MediatorManager.getInstance()
				.getMediator(MediatorManager.FRIEND_RING_MEDIATOR_KEY);
		String did = ring.requestTimeLine(TimeLine.ShowType.SELF, a.getUid(), a.getUid(), "", "up", "0", "0")
				.getDynamics().get(0).getDid();
		ring.praiseDynamic(b.getUid(), did, a.getUid());
		// sendComment returns the new comment in its items, so its content can be checked without
		// another request.
		assertEquals("nice", ring.sendComment(b.getUid(), did, a.getUid(), "", "nice", "b").getItems().get(0).getContent());
		TLDynamic post = ring.getDynamicDetail(b.getUid(), a.getUid(), did);
		assertEquals(1, post.getPraises().size());
		assertEquals(b.getUid(), post.getComments().get(0).getUid());
		// Deleting needs the comment id, which is only known from the detail fetched before. After
		// the praise is also cancelled, the detail shows no comments and no praises.
		ring.deleteComment(b.getUid(), post.getComments().get(0).getId(), did);
		ring.cancelPraise(b.getUid(), did, a.getUid());
		post = ring.getDynamicDetail(b.getUid(), a.getUid(), did);
		assertEquals(0, post.getComments().size());
		assertEquals(0, post.getPraises().size());
	}

	@Test
	public void followThenBlockEndsTheFollow() throws Exception {
		User me = register("13700000001"), other = register("13700000002");
		FriendMediator friends = (FriendMediator) MediatorManager.getInstance()
				.getMediator(MediatorManager.FRIEND_MEDIATOR_KEY);
		// A follow reports focus status 1 and a cancelled follow reports 0. After b is
		// blacklisted, cancelFollow reports isBlack as true instead.
		assertEquals(1, friends.addFollow(me.getUid(), other.getUid()).getFocusStatus());
		assertEquals(0, friends.cancelFollow(me.getUid(), other.getUid()).getFocusStatus());
		friends.addFollow(me.getUid(), other.getUid());
		friends.addBlacklist(me.getUid(), other.getUid());
		assertEquals(1, friends.getBlacklist(me.getUid()).size());
		assertTrue(friends.cancelFollow(me.getUid(), other.getUid()).getIsBlack());
		friends.removeBlacklist(me.getUid(), other.getUid());
		assertEquals(0, friends.getBlacklist(me.getUid()).size());
	}
}
