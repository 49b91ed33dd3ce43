package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ServiceUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.ReportMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.chat.ChatConversation;
import com.daldania.xunle.model.chat.ChatMsg;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.model.chat.FlowerMsg;
import com.daldania.xunle.model.chat.ImageMsg;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.chat.ChattingActivity;
import com.daldania.xunle.view.chat.MessageActivity;
import com.daldania.xunle.view.setting.friends.FriendsActivity;
import com.easemob.chat.EMChat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Area E: chat and messages, through the chat mediator, the IM stand-in relay and the replacement server. */
public class ChatJobsTest extends JobTest {

	/** Ends the login (and so the IM poller) so that nothing of this test runs into the next one. */
	@After
	public void logOut() throws Exception {
		if (users().getCurrentUser() != null && !users().isOffline()) {
			users().logout();
		}
	}

	static UserMediator users() {
		return mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class);
	}

	static ChatMediator chat() {
		return mediator(MediatorManager.CHAT_MEDIATOR_KEY, ChatMediator.class);
	}

	/** Logs in as the app does (UserMediator.login) and waits for the IM login. */
	static User logInChat(String phone) throws Exception {
		if (users().getCurrentUser() != null && !users().isOffline()) {
			users().logout();
		}
		users().login(phone, "secret");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return EMChat.getInstance().isLoggedIn();
			}
		});
		return users().getCurrentUser();
	}

	/** The chat partner as the screens pass it (slots: hx id, uid, nickname, avatar). */
	static ChatUserBean peer(User u) {
		return new ChatUserBean(u.getHxId(), u.getUid(), u.getNickname(), u.getAvatar(), 0, null, false);
	}

	static ActivityController<ChattingActivity> openChat(User other) {
		Intent i = new Intent().putExtra(ChattingActivity.KEY_CHATUSER, peer(other));
		i.setClassName(RuntimeEnvironment.getApplication(), ChattingActivity.class.getName());
		return Robolectric.buildActivity(ChattingActivity.class, i).setup();
	}

	static void awaitSent(final String me, final String other, final int count) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				List<ChatMsg> l = chat().loadMessages(me, other, 10, 10, false);
				return l.size() == count && l.get(0).getMsgState() == ChatMsg.MessageState.SUCESSED;
			}
		});
	}

	static void awaitReceived(final String me, final String other, final int count) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return chat().countMessages(me, other, false) == count;
			}
		});
	}

	/** Two users; the first is logged in (chat too) and talking to the second. Returns {me, other, otherPhone, myPhone}. */
	static Object[] pair() throws Exception {
		String pa = newPhone(), pb = newPhone();
		register(pa);
		User b = register(pb);
		User a = logInChat(pa);
		chat().setChatUser(peer(b));
		return new Object[] { a, b, pb, pa };
	}

	static String file(String name, boolean png) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		if (png) {
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		} else {
			out.write(("#!AMR\n" + name).getBytes("UTF-8"));
		}
		out.close();
		return f.getPath();
	}

	/**
	 * E4/E5: opening an empty chat sends "Hi~"; E21: it reaches the peer, unread, with a notification;
	 * E1: the message tab lists it with "ignore unread"; E2: that marks everything read.
	 */
	@Test
	public void openChatSendsHiThatReachesThePeer() throws Exception {
		Object[] p = pair();
		final User a = (User) p[0], b = (User) p[1];
		ActivityController<ChattingActivity> screen = openChat(b);
		awaitSent(a.getUid(), b.getUid(), 1);
		screen.pause().stop().destroy();
		ServiceUtils.foreground = false;
		logInChat((String) p[2]);
		awaitReceived(b.getUid(), a.getUid(), 1);
		assertEquals("Hi~", chat().loadMessages(b.getUid(), a.getUid(), 10, 10, false).get(0).getContent());
		assertEquals(1, chat().getUnreadMsgCount());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		MessageActivity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
		View ignore = tab.findViewById(R.id.ignore_textview);
		assertEquals(View.VISIBLE, ignore.getVisibility());
		assertEquals(a.getUid(), chat().loadSessionList(b.getUid()).get(0).getChatUserName());
		tab.OnIgnoreUnreadedClick(ignore);
		assertEquals(0, chat().getUnreadMsgCount());
		assertEquals(View.GONE, ignore.getVisibility());
	}

	/** Rule: with message notices switched off (push settings "msg"), an incoming message posts no notification. */
	@Test
	public void noNotificationWhenMessageNoticesAreOff() throws Exception {
		String pa = newPhone(), pb = newPhone();
		register(pa);
		final User b = register(pb);
		logInChat(pb);
		users().updateActionCount("msg", 0);
		User a = logInChat(pa);
		chat().setChatUser(peer(b));
		chat().buildAndSend("psst", null);
		awaitSent(a.getUid(), b.getUid(), 1);
		ServiceUtils.foreground = false;
		logInChat(pb);
		awaitReceived(b.getUid(), a.getUid(), 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	/** E6: a photo is uploaded to the server, sent over the IM and arrives as an image for the peer; E11: it opens in the viewer. */
	@Test
	public void photoIsUploadedAndArrives() throws Exception {
		Object[] p = pair();
		User a = (User) p[0], b = (User) p[1];
		ChatMsg photo = chat().newMediaMsg(MessageType.IMAGE_MESSAGE, file("a.png", true), null);
		chat().sendChatMessage(photo, MessageType.IMAGE_MESSAGE, photo.getContent());
		awaitSent(a.getUid(), b.getUid(), 1);
		logInChat((String) p[2]);
		awaitReceived(b.getUid(), a.getUid(), 1);
		ChatMsg got = chat().loadMessages(b.getUid(), a.getUid(), 10, 10, false).get(0);
		assertEquals(MessageType.IMAGE_MESSAGE, got.getMessageType());
		assertEquals(((ImageMsg) photo).getImageMd5(), ((ImageMsg) got).getImageMd5());
		// E11: in the chat, tapping the image opens the image viewer
		ChattingActivity screen = openChat(a).get();
		android.widget.ListAdapter rows = ((android.widget.ListView) screen.findViewById(R.id.messageListView)).getAdapter();
		View image = null;
		for (int i = 0; image == null && i < rows.getCount(); i++) {
			image = rows.getView(i, null, null).findViewById(R.id.relativeimage);
		}
		image.performClick();
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertTrue(viewer.getComponent().getClassName().startsWith("com.daldania.xunle.view.viewimage.ViewImages"));
		assertEquals(1, chat().countMessages(b.getUid(), a.getUid(), false));
	}

	/** E8: a video is uploaded and sent. */
	@Test
	public void videoIsSent() throws Exception {
		Object[] p = pair();
		ChatMsg video = chat().newMediaMsg(MessageType.VIDEO_MESSAGE, file("v.mp4", false), null);
		assertNotNull(chat().sendChatMessage(video, MessageType.VIDEO_MESSAGE, video.getContent()));
		awaitSent(((User) p[0]).getUid(), ((User) p[1]).getUid(), 1);
	}

	/** E7: a voice message is uploaded and sent. */
	@Test
	public void voiceMessageIsSent() throws Exception {
		Object[] p = pair();
		ChatMsg voice = chat().newMediaMsg(MessageType.AUDIO_MESSAGE, file("v.amr", false), null);
		assertNotNull(chat().sendChatMessage(voice, MessageType.AUDIO_MESSAGE, voice.getContent()));
		awaitSent(((User) p[0]).getUid(), ((User) p[1]).getUid(), 1);
	}

	/** E9: my location (map snapshot plus lat/lng/name) is sent. */
	@Test
	public void locationIsSent() throws Exception {
		Object[] p = pair();
		ChatMsg where = chat().newMediaMsg(MessageType.LOCATION_MESSAGE, file("map.png", true), "{\"lat\":39.9,\"lng\":116.4,\"name\":\"天安门\"}");
		chat().sendChatMessage(where, MessageType.LOCATION_MESSAGE, where.getContent());
		awaitSent(((User) p[0]).getUid(), ((User) p[1]).getUid(), 1);
		assertEquals("[位置]", chat().getSession(((User) p[0]).getUid(), ((User) p[1]).getUid()).getPreview());
	}

	/** E10: with the earpiece chosen (speakerOn false) the chat shows the earpiece mark. */
	@Test
	public void earpieceModeIsShownInTheChat() throws Exception {
		Object[] p = pair();
		com.daldania.xunle.core.PreferenceHelper.saveBoolean(((User) p[0]).getUid(), "speakerOn", false);
		ChattingActivity screen = openChat((User) p[1]).get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.earImageView).getVisibility());
	}

	/** E12: deleting the newest message puts the one before it back as the conversation preview. */
	@Test
	public void deletingAMessageRefreshesThePreview() throws Exception {
		Object[] p = pair();
		User a = (User) p[0], b = (User) p[1];
		chat().buildAndSend("one", null);
		ChatMsg two = chat().buildAndSend("two", null);
		awaitSent(a.getUid(), b.getUid(), 2);
		assertEquals("two", chat().getSession(a.getUid(), b.getUid()).getPreview());
		chat().deleteMsg(two);
		assertEquals(1, chat().countMessages(a.getUid(), b.getUid(), false));
		assertEquals("one", chat().getSession(a.getUid(), b.getUid()).getPreview());
	}

	/** E13: a message that failed while the IM was down is sent again by resend. */
	@Test
	public void failedMessageIsResent() throws Exception {
		Object[] p = pair();
		User a = (User) p[0], b = (User) p[1];
		com.easemob.chat.EMChatManager.getInstance().logout(null);
		ChatMsg m = chat().buildAndSend("again", null);
		assertEquals(ChatMsg.MessageState.FAILED, chat().loadMessages(a.getUid(), b.getUid(), 10, 10, false).get(0).getMsgState());
		users().logout();
		logInChat((String) p[3]);
		chat().setChatUser(peer(b));
		chat().retrySend(m.getMsgId(), m.toJson().toString());
		awaitSent(a.getUid(), b.getUid(), 1);
	}

	/** E14/E15: beans given in chat move only on the server; the receiver's reply collects them as integral. */
	@Test
	public void beansGivenInChatAreCollectedByTheReply() throws Exception {
		Object[] p = pair();
		User a = (User) p[0], b = (User) p[1];
		BeanJobsTest.buy(a.getUid(), 10);
		FlowerMsg gift = chat().sendFlower(chat().newFlowerMsg(3));
		assertEquals(7, users().getCurrentUser().getBeans());
		chat().buildAndSend(null, gift);
		awaitSent(a.getUid(), b.getUid(), 1);
		logInChat((String) p[2]);
		awaitReceived(b.getUid(), a.getUid(), 1);
		assertEquals(MessageType.FLOWER_MESSAGE, chat().loadMessages(b.getUid(), a.getUid(), 10, 10, false).get(0).getMessageType());
		chat().setChatUser(peer(a));
		assertEquals(3, chat().collectFlowerReward());
		assertEquals(3, users().getCurrentUser().getBeans());
		assertEquals(3, users().getCurrentUser().getIntegral());
		assertEquals(0, chat().collectFlowerReward());
	}

	/** Rule: with no beans the gift is refused by the server (-100) and the balance stays. */
	@Test
	public void giftWithoutBeansIsRefused() throws Exception {
		pair();
		try {
			chat().sendFlower(chat().newFlowerMsg(1));
			fail();
		} catch (MCException e) {
			assertEquals(-100, e.getErrorCode());
		}
		assertEquals(0, users().getCurrentUser().getBeans());
	}

	/** E17: reporting a chat partner deletes the chat, reports the latest message and blocks the partner. */
	@Test
	public void reportingAPartnerBlocksAndClearsTheChat() throws Exception {
		Object[] p = pair();
		User a = (User) p[0], b = (User) p[1];
		chat().buildAndSend("spam?", null);
		awaitSent(a.getUid(), b.getUid(), 1);
		String latest = chat().getLatestMsgId();
		assertTrue(chat().deleteSessionMessages(b.getUid()));
		assertTrue(mediator(MediatorManager.REPORT_MEDIATOR_KEY, ReportMediator.class).sendMessage(b.getUid(), "4", 1, "", latest));
		assertEquals(0, chat().countMessages(a.getUid(), b.getUid(), false));
		assertTrue(java.util.Arrays.asList(com.daldania.xunle.cache.BlacklistCache.getBlacks(a.getUid(), false)).contains(b.getUid()));
	}

	/** E18/E19: a say-hi lands in my sent box and in the peer's received box; reply and delete reach the server; E3: clearing the box empties it there. */
	@Test
	public void sayHiReachesTheReceiveBox() throws Exception {
		String pa = newPhone(), pb = newPhone(), pc = newPhone();
		User a = register(pa), c = register(pc);
		User b = register(pb);
		logInChat(pa);
		chat().sendGift(a.getHxId(), a.getUid(), b.getUid(), b.getAvatar(), b.getNickname(), 0, 0);
		assertEquals(1, chat().getMsgsByType(MessageType.SENDBOX_MESSAGE.getValue()).size());
		logInChat(pc);
		chat().sendGift(c.getHxId(), c.getUid(), b.getUid(), b.getAvatar(), b.getNickname(), 0, 0);
		logInChat(pb);
		List<ChatConversation> box = chat().loadRemoteMsgs(b.getUid(), 0, 20);
		assertEquals(2, box.size());
		assertEquals(c.getUid(), box.get(0).getFromUid());
		chat().reportReceived(a.getUid(), b.getUid());
		chat().reportRead(c.getUid(), b.getUid(), 0);
		assertEquals(1, chat().loadRemoteMsgs(b.getUid(), 0, 20).size());
		chat().ensureDefaultBoxes();
		chat().clearSessionBox(b.getUid(), ChatMediator.RECEIVE_BOX, true);
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return chat().loadRemoteMsgs(users().getUserId(), 0, 20).isEmpty();
			}
		});
	}

	/** E16: the owner opens the group chat (which looks up the owner's role) and the group's "Hi~" reaches a member. */
	@Test
	public void groupChatReachesTheMembers() throws Exception {
		String pa = newPhone(), pb = newPhone();
		final User a = register(pa), b = register(pb);
		final String gid = GroupJobsTest.createGroup(a, "聊天群");
		GroupJobsTest.groups().applyJoinGroup(b.getUid(), gid, "");
		logInChat(pa);
		com.daldania.xunle.model.group.GroupInfo g = GroupJobsTest.groups().getGroupProfile(a.getUid(), gid).getGroup();
		Intent i = new Intent().putExtra(ChattingActivity.KEY_CHATUSER, new ChatUserBean(g.getGroupName(), g.getGroupId(), g.getIcon(),
				g.getIntroduction(), 0, com.daldania.xunle.model.VIPLevel.NOTVIP, true));
		i.setClassName(RuntimeEnvironment.getApplication(), ChattingActivity.class.getName());
		ActivityController<ChattingActivity> screen = Robolectric.buildActivity(ChattingActivity.class, i).setup();
		until(new Callable<Boolean>() {
			public Boolean call() {
				List<ChatMsg> l = chat().loadMessages(a.getUid(), gid, 10, 10, true);
				return l.size() == 1 && l.get(0).getMsgState() == ChatMsg.MessageState.SUCESSED
						&& users().getCurrentUser().getGroupLevelMap() != null;
			}
		});
		assertEquals(Integer.valueOf(2), users().getCurrentUser().getGroupLevelMap().get(gid));
		screen.pause().stop().destroy();
		logInChat(pb);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return chat().countMessages(b.getUid(), gid, true) == 1;
			}
		});
	}

	/** E20: the owner's notice screen lists a join request; "clear" empties it on the server. */
	@Test
	public void groupNoticesAreListedAndCleared() throws Exception {
		String pa = newPhone();
		final User a = register(pa), b = register(newPhone());
		String gid = GroupJobsTest.createGroup(a, "审核群");
		GroupJobsTest.groups().setGroupValidate(a.getUid(), gid, "0");
		GroupJobsTest.groups().applyJoinGroup(b.getUid(), gid, "想加入");
		users().login(pa, "secret");
		final com.daldania.xunle.view.chat.NoticeMessageActivity screen = Robolectric.buildActivity(com.daldania.xunle.view.chat.NoticeMessageActivity.class).setup().get();
		final android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.message_listview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		});
		screen.onClick(screen.findViewById(R.id.title_bar_rightTextview));
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return GroupJobsTest.groups().fetchNoticeInfo(a.getUid(), 0, 20).getNotices() == null;
			}
		});
	}

	/** E22: the message tab's shortcut opens the friends list. */
	@Test
	public void messageTabOpensFriends() throws Exception {
		logIn();
		MessageActivity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
		tab.OnFriendClick(null);
		assertEquals(FriendsActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}
}
