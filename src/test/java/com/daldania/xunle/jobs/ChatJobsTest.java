package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.chat.ChatMsg;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.chat.ChattingActivity;
import com.easemob.chat.EMChat;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Area E: chat and messages. */
public class ChatJobsTest extends JobTest {

	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	static UserMediator users() {
		return mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class);
	}

	static ChatMediator chat() {
		return mediator(MediatorManager.CHAT_MEDIATOR_KEY, ChatMediator.class);
	}

	/** Logs in (UserMediator.login) and waits for the IM login. */
	static User logInChat(String phone) throws Exception {
		if (users().getCurrentUser() != null && !users().isOffline()) {
			users().logout();
		}
		users().login(phone, "secret");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return EMChat.getInstance().isLoggedIn();
			}
		});
		return users().getCurrentUser();
	}

	static ChatUserBean peer(User u) {
		return new ChatUserBean(u.getHxId(), u.getUid(), u.getNickname(), u.getAvatar(), 0, null, false);
	}

	static ActivityController<ChattingActivity> openChat(User other) {
		Intent i = new Intent(Intent.ACTION_VIEW).putExtra(ChattingActivity.KEY_CHATUSER, peer(other));
		i.setClassName("com.daldania.xunle", ChattingActivity.class.getName());
		return Robolectric.buildActivity(ChattingActivity.class, i).setup();
	}

	/** E4/E5: opening an empty chat sends "Hi~"; it reaches the peer. */
	@Test
	public void openChatSendsHiThatReachesThePeer() throws Exception {
		String pa = newPhone(), pb = newPhone();
		register(pa);
		final User b = register(pb);
		final User a = logInChat(pa);
		ActivityController<ChattingActivity> screen = openChat(b);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return chat().countMessages(a.getUid(), b.getUid(), false) == 1 && chat().loadMessages(a.getUid(), b.getUid(), 10, 10, false)
						.get(0).getMsgState() == ChatMsg.MessageState.SUCESSED;
			}
		});
		screen.pause().stop().destroy();
		logInChat(pb);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return chat().countMessages(b.getUid(), a.getUid(), false) == 1;
			}
		});
		assertEquals("Hi~", chat().loadMessages(b.getUid(), a.getUid(), 10, 10, false).get(0).getContent());
		assertEquals(1, chat().getUnreadMsgCount());
	}
}
