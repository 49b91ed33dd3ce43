/*
 * Robolectric tests of the app's start-up wiring and a few behaviours built on it. The first test
 * checks that the mediator registry hands out the expected mediator types and returns the same
 * object on repeated lookups. The second checks that deleting one chat's messages leaves the
 * default session boxes in place. The third checks that the IM connection listener broadcasts a
 * logout for exactly one of two disconnect codes. The last checks that emoji lookups leave plain
 * text and unknown codes unchanged.
 */
package com.daldania.xunle.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.chatSmack.HXChat;
import com.daldania.xunle.emoji.EmojiLookup;
import com.daldania.xunle.emoji.EmojiMap;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.chat.ChatMsg;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.model.user.User;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediatorStartTest {

	@Test
	public void applicationStartsWithMediators() {
		// Robolectric builds the application named in the manifest, so this cast only holds while
		// MainApplication is the declared application class; a test with its own @Config
		// application would fail here.
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// configureLogging is expected to hand back the running application instance itself, not a
		// copy or null.
		assertSame(app, MainApplication.configureLogging());
		assertEquals("xunle", MainApplication.getChannel());
		MediatorManager<?> manager = MediatorManager.getInstance();
		Object user = manager.getMediator(MediatorManager.USER_MEDIATOR_KEY);
		assertTrue(user instanceof UserMediator);
		assertTrue(manager.getMediator(MediatorManager.REPORT_MEDIATOR_KEY) instanceof ReportMediator);
		assertNotNull(manager.getMediator(MediatorManager.CHAT_MEDIATOR_KEY));
		assertNotNull(manager.getMediator(MediatorManager.GROUP_MEDIATOR_KEY));
		// The same key must give the identical object, so mediators are created once and cached by
		// the registry rather than rebuilt on each getMediator call.
		assertSame(user, manager.getMediator(MediatorManager.USER_MEDIATOR_KEY));
	}

	@Test
	public void deletingAChatRemovesItsMessagesButKeepsTheBoxes() throws Exception {
		MediatorManager<?> manager = MediatorManager.getInstance();
		User me = new User();
		me.setUid("u1");
		// Saving this user first gives the chat mediator the owner u1 that the session boxes and
		// messages below are keyed by.
		me.setVipLevel(VIPLevel.fromValue(0));
		((UserMediator) manager.getMediator(MediatorManager.USER_MEDIATOR_KEY)).saveUser(me);
		ChatMediator chat = (ChatMediator) manager.getMediator(MediatorManager.CHAT_MEDIATOR_KEY);
		chat.ensureDefaultBoxes();
		// ensureDefaultBoxes leaves u1 with three session entries before any message exists; the
		// same count is checked again after the delete.
		assertEquals(3, chat.loadSessionList("u1").size());
		ChatMsg msg = new ChatMsg();
		msg.setUserId("u1");
		msg.setChatUserId("p1");
		msg.setContent("hi");
		msg.setFromOrTo(ChatMsg.FromOrTo.FROM_MSG);
		msg.setMsgType(MessageType.NORMAL_MESSAGE);
		msg.setMsgState(ChatMsg.MessageState.SENDING);
		msg.setReplyState(ChatMsg.ReplyState.NOREPLY);
		chat.saveMsg(msg);
		// After one saved message between u1 and p1, both the count and the loaded page must see
		// exactly that one row.
		assertEquals(1, chat.countMessages("u1", "p1", false));
		assertEquals(1, chat.loadMessages("u1", "p1", 10, 10, false).size());
		// The delete takes only the partner id p1, so it clears the messages without touching the
		// session boxes counted next.
		chat.deleteSessionMessages("p1");
		assertEquals(0, chat.countMessages("u1", "p1", false));
		assertEquals(3, chat.loadSessionList("u1").size());
	}

	@Test
	public void loginElsewhereBroadcastsLogoutOnlyForThatError() {
		HXChat chat = (HXChat) MediatorManager.getInstance().getMediatorRegistry()
				.getMediator(MediatorRegistry.IM_CHATING_KEY);
		// The looper is drained first so anything queued while the registry was set up has run
		// before the disconnect codes are tried.
		shadowOf(Looper.getMainLooper()).idle();
		chat.new HXConnectionListener().onDisconnected(-1023);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, logoutsSent());
		// -1023 must add no logout broadcast, while -1014 must add exactly one.
		chat.new HXConnectionListener().onDisconnected(-1014);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, logoutsSent());
	}

	/**
	 * Counts every broadcast the application has sent with the logout action, so the totals are
	 * cumulative: the second check expects 1, not 2, because the -1023 call added none.
	 */
	private static int logoutsSent() {
		int n = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (UserMediator.RECEIVE_LOGOUT_ACTION.equals(sent.getAction())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void emojiCodesLeavePlainTextAndUnknownNamesAlone() {
		assertEquals("你好 abc", EmojiLookup.replaceEmojiCodes("你好 abc"));
		// A known emoji name must map to a non-zero resource id, while an unknown name gives 0,
		// which the caller can treat as "no emoji".
		assertTrue(EmojiMap.getEmojiResId(":cry:") != 0);
		assertEquals(0, EmojiMap.getEmojiResId(":no_such_emoji:"));
	}
}
