package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ServiceUtils;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.chat.ChatMsg;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.model.chat.ImageMsg;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.media.AudioUtils;
import com.daldania.xunle.view.MainActivity;
import com.daldania.xunle.view.MainActivityTest;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
		assertEquals(a.getUid(), chat().loadSessionList(b.getUid()).get(0).getSessionId());
		ignore.performClick();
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

	/** E6: a photo picked from the gallery (attach panel) is uploaded, sent over the IM and arrives as an image for the peer; E11: it opens in the viewer. */
	@Test
	public void photoIsUploadedAndArrives() throws Exception {
		Object[] p = pair();
		User a = (User) p[0], b = (User) p[1];
		ActivityController<ChattingActivity> mine = openChat(b);
		mine.get().findViewById(R.id.moreButton).performClick();
		mine.get().findViewById(R.id.sendImageView).performClick();
		shadowOf(mine.get()).receiveResult(shadowOf(mine.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(new File(file("a.png", true)))));
		until(holds(a.getUid(), b.getUid(), MessageType.IMAGE_MESSAGE));
		mine.pause().stop().destroy();
		String md5 = ((ImageMsg) message(a.getUid(), b.getUid(), MessageType.IMAGE_MESSAGE)).getImageMd5();
		logInChat((String) p[2]);
		until(holds(b.getUid(), a.getUid(), MessageType.IMAGE_MESSAGE));
		assertEquals(md5, ((ImageMsg) message(b.getUid(), a.getUid(), MessageType.IMAGE_MESSAGE)).getImageMd5());
		// E11: in the chat, tapping the image opens the image viewer
		ChattingActivity screen = openChat(a).get();
		row(screen, MessageType.IMAGE_MESSAGE).findViewById(R.id.relativeimage).performClick();
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertTrue(viewer.getComponent().getClassName().startsWith("com.daldania.xunle.view.viewimage.ViewImages"));
		assertEquals(2, chat().countMessages(b.getUid(), a.getUid(), false));
	}

	/** E8: the attach panel's video button opens the recorder; the video it hands back is uploaded and sent. */
	@Test
	public void videoIsSent() throws Exception {
		Object[] p = pair();
		ChattingActivity screen = openChat((User) p[1]).get();
		screen.findViewById(R.id.moreButton).performClick();
		screen.findViewById(R.id.sendVideoView).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("path", file("v.mp4", false)));
		until(holds(((User) p[0]).getUid(), ((User) p[1]).getUid(), MessageType.VIDEO_MESSAGE));
	}

	/** E7: holding the talk button records, releasing sends the voice message; E10: its menu switches to the earpiece, which the chat shows. */
	@Test
	public void voiceMessageIsSent() throws Exception {
		Object[] p = pair();
		User a = (User) p[0], b = (User) p[1];
		ChattingActivity screen = openChat(b).get();
		screen.findViewById(R.id.moreButton).performClick();
		screen.findViewById(R.id.sendVoiceView).performClick();
		View talk = screen.findViewById(R.id.voiceButton);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// the microphone: Robolectric's recorder writes nothing, so 2 s of voice are put where it records
		String path = AudioUtils.getOutputPath();
		new File(path).getParentFile().mkdirs();
		new FileOutputStream(path).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		until(holds(a.getUid(), b.getUid(), MessageType.AUDIO_MESSAGE));
		assertEquals(View.GONE, screen.findViewById(R.id.earImageView).getVisibility());
		row(screen, MessageType.AUDIO_MESSAGE).findViewById(R.id.linearAudio).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.earImageView).getVisibility());
	}

	/** The chat screen's (newest) row of the given type. */
	static View row(ChattingActivity screen, MessageType type) {
		ListAdapter rows = rows(screen);
		for (int i = rows.getCount() - 1; i >= 0; i--) {
			if (((ChatMsg) rows.getItem(i)).getMessageType() == type) {
				return rows.getView(i, null, null);
			}
		}
		return null;
	}

	/** E9: asked where I am, I send the place picked in the chat with its coordinates and name; E11: the peer taps it and the map opens there. */
	@Test
	public void locationIsSentAndOpensOnTheMap() throws Exception {
		String pa = newPhone(), pb = newPhone();
		User a = register(pa);
		register(pb);
		User b = logInChat(pb);
		chat().setChatUser(peer(a));
		chat().buildAndSend("在哪儿?", null);
		awaitSent(b.getUid(), a.getUid(), 1);
		logInChat(pa);
		awaitReceived(a.getUid(), b.getUid(), 1);
		ActivityController<ChattingActivity> screen = openChat(b);
		ChattingActivity mine = screen.get();
		mine.findViewById(R.id.send_location).performClick();
		shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putExtra("path", file("map.png", true)).putExtra("Latitude", 39.9).putExtra("Longitude", 116.4).putExtra("address", "天安门"));
		until(holds(a.getUid(), b.getUid(), MessageType.LOCATION_MESSAGE));
		screen.pause().stop().destroy();
		ServiceUtils.foreground = false;
		logInChat(pb);
		until(holds(b.getUid(), a.getUid(), MessageType.LOCATION_MESSAGE));
		ChattingActivity theirs = openChat(a).get();
		row(theirs, MessageType.LOCATION_MESSAGE).findViewById(R.id.location_layout).performClick();
		Intent map = shadowOf(theirs).getNextStartedActivity();
		assertEquals("天安门", map.getStringExtra("locationName"));
		assertEquals(116.4, map.getDoubleExtra("longitude", 0), 1e-9);
	}

	/** The chat screen's rows (its list wraps them in a pull-to-refresh header and footer). */
	static ListAdapter rows(ChattingActivity screen) {
		return ((HeaderViewListAdapter) ((ListView) screen.findViewById(R.id.messageListView)).getAdapter()).getWrappedAdapter();
	}

	/** My chat's sent (or received) message of the type with other, if any. */
	static ChatMsg message(String me, String other, MessageType type) {
		for (ChatMsg m : chat().loadMessages(me, other, 10, 10, false)) {
			if (m.getMessageType() == type && m.getMsgState() == ChatMsg.MessageState.SUCESSED) {
				return m;
			}
		}
		return null;
	}

	static Callable<Boolean> holds(final String me, final String other, final MessageType type) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return message(me, other, type) != null;
			}
		};
	}

	/** E12: deleting the newest message (long press, "删除") puts the one before it back as the conversation preview. */
	@Test
	public void deletingAMessageRefreshesThePreview() throws Exception {
		Object[] p = pair();
		User a = (User) p[0], b = (User) p[1];
		chat().buildAndSend("one", null);
		chat().buildAndSend("two", null);
		awaitSent(a.getUid(), b.getUid(), 2);
		assertEquals("two", chat().getSession(a.getUid(), b.getUid()).getPreview());
		ChattingActivity screen = openChat(b).get();
		ListAdapter rows = rows(screen);
		for (int i = 0; i < rows.getCount(); i++) {
			if ("two".equals(((ChatMsg) rows.getItem(i)).getContent())) {
				rows.getView(i, null, null).findViewById(R.id.linearmessage).performLongClick();
			}
		}
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals(1, chat().countMessages(a.getUid(), b.getUid(), false));
		assertEquals("one", chat().getSession(a.getUid(), b.getUid()).getPreview());
	}

	/** E13: a text that fails with the network up shows the resend mark, no spinner; the mark, then "发送", sends it again. */
	@Test
	public void failedMessageIsResent() throws Exception {
		Object[] p = pair();
		final User a = (User) p[0], b = (User) p[1];
		ChattingActivity screen = openChat(b).get();
		awaitSent(a.getUid(), b.getUid(), 1);
		com.easemob.chat.EMChatManager.getInstance().logout(null);
		((EditText) screen.findViewById(R.id.msgEditText)).setText("again");
		screen.findViewById(R.id.sendButton).performClick();
		final ListAdapter list = rows(screen);
		until(new Callable<Boolean>() {
			public Boolean call() {
				ChatMsg m = (ChatMsg) list.getItem(list.getCount() - 1);
				return "again".equals(m.getContent()) && m.getMsgState() == ChatMsg.MessageState.FAILED;
			}
		});
		View row = list.getView(list.getCount() - 1, null, null);
		assertEquals(View.GONE, row.findViewById(R.id.pb_message).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_message_sendfailed).getVisibility());
		users().logout();
		logInChat((String) p[3]);
		chat().setChatUser(peer(b));
		row.findViewById(R.id.img_message_sendfailed).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return chat().loadMessages(a.getUid(), b.getUid(), 10, 10, false).get(1).getMsgState() == ChatMsg.MessageState.SUCESSED;
			}
		});
	}

	/** E14/E15: beans given in chat (the bean button's popup, 9) move only on the server; the receiver's reply collects them as integral. */
	@Test
	public void beansGivenInChatAreCollectedByTheReply() throws Exception {
		Object[] p = pair();
		User a = (User) p[0], b = (User) p[1];
		BeanJobsTest.buy(a.getUid(), 12);
		users().refreshProfile(0, 0);
		ActivityController<ChattingActivity> chat = openChat(b);
		ChattingActivity screen = chat.get();
		screen.findViewById(R.id.flowerButton).performClick();
		((android.widget.GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.flowerGridView)).performItemClick(null, 1, 1);
		until(holds(a.getUid(), b.getUid(), MessageType.FLOWER_MESSAGE));
		assertEquals(3, users().getCurrentUser().getBeans());
		chat.pause().stop().destroy();
		logInChat((String) p[2]);
		until(holds(b.getUid(), a.getUid(), MessageType.FLOWER_MESSAGE));
		ChattingActivity reply = openChat(a).get();
		((EditText) reply.findViewById(R.id.msgEditText)).setText("谢谢");
		reply.findViewById(R.id.sendButton).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return users().getCurrentUser().getIntegral() == 9;
			}
		});
		assertEquals(9, users().getCurrentUser().getBeans());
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

	/** E17: reporting a chat partner (report button, then a reason) deletes the chat, reports the latest message and blocks the partner. */
	@Test
	public void reportingAPartnerBlocksAndClearsTheChat() throws Exception {
		Object[] p = pair();
		final User a = (User) p[0], b = (User) p[1];
		ChattingActivity screen = openChat(b).get();
		awaitSent(a.getUid(), b.getUid(), 1);
		screen.findViewById(R.id.accuseButton).performClick();
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity report = Robolectric.buildActivity(com.daldania.xunle.view.chat.ChattingReportActivity.class, asked).setup().get();
		withText(report, "Report").performClick();
		withText(report, "Pornographic").performClick();
		shadowOf(screen).receiveResult(asked, shadowOf(report).getResultCode(), null);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return java.util.Arrays.asList(com.daldania.xunle.cache.BlacklistCache.getBlacks(a.getUid(), false)).contains(b.getUid());
			}
		});
		assertEquals(0, chat().countMessages(a.getUid(), b.getUid(), false));
	}

	/**
	 * E19: a say-hi lands in my sent box; E1/E18: the server's inbox message makes a received-box row in the peer's
	 * message tab, which opens the say-hi inbox listing it; E3: clearing the box empties it on the server.
	 */
	@Test
	public void sayHiReachesTheReceiveBox() throws Exception {
		String pa = newPhone(), pb = newPhone();
		User a = register(pa);
		final User b = register(pb);
		logInChat(pa);
		chat().sendGift(a.getHxId(), a.getUid(), b.getUid(), b.getAvatar(), b.getNickname(), 0, 0);
		assertEquals(1, chat().getMsgsByType(MessageType.SENDBOX_MESSAGE.getValue()).size());
		logInChat(pb);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return chat().getSession(b.getUid(), ChatMediator.RECEIVE_BOX) != null;
			}
		});
		MessageActivity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
		android.widget.ListView rows = (android.widget.ListView) tab.findViewById(R.id.messageListView);
		assertEquals(ChatMediator.RECEIVE_BOX, ((com.daldania.xunle.model.chat.ChatRecord) rows.getItemAtPosition(0)).getSessionId());
		assertEquals(a.getNickname() + "给你打了个招呼~", ((com.daldania.xunle.model.chat.ChatRecord) rows.getItemAtPosition(0)).getPreview());
		rows.performItemClick(null, 0, 0);
		Intent next = shadowOf(tab).getNextStartedActivity();
		final android.widget.ListView inbox = (android.widget.ListView) Robolectric.buildActivity(com.daldania.xunle.view.chat.ChatSayHiFromListActivity.class, next)
				.setup().get().findViewById(R.id.chatsayhi_listview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return inbox.getAdapter() != null && inbox.getAdapter().getCount() > 3;
			}
		});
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
		com.daldania.xunle.view.group.GroupProfileActivity group = GroupJobsTest.groupScreen(gid, "聊天群");
		group.findViewById(R.id.group_chatting_imageView).performClick();
		ActivityController<ChattingActivity> screen = Robolectric.buildActivity(ChattingActivity.class, shadowOf(group).getNextStartedActivity()).setup();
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

	/**
	 * E20: join requests make a notice row in the owner's message tab (E1: with their unread count); the notice screen
	 * lists them; deleting one (long press) removes it on the server; "clear" empties the rest.
	 */
	@Test
	public void groupNoticesAreListedAndCleared() throws Exception {
		String pa = newPhone();
		final User a = register(pa), b = register(newPhone()), c = register(newPhone());
		String gid = GroupJobsTest.createGroup(a, "审核群");
		GroupJobsTest.groups().setGroupValidate(a.getUid(), gid, "0");
		chat(); // the start (SplashActivity) makes the chat mediator, the IM listener, before the login
		logInChat(pa);
		final android.widget.ListView rows = (android.widget.ListView) Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(R.id.messageListView);
		GroupJobsTest.groups().applyJoinGroup(b.getUid(), gid, "想加入");
		GroupJobsTest.groups().applyJoinGroup(c.getUid(), gid, "我也想");
		until(new Callable<Boolean>() { // the open message tab shows the notice row as they arrive, with their count
			public Boolean call() {
				return rows.getCount() > 0 && (c.getNickname() + "申请加入群组审核群").equals(((com.daldania.xunle.model.chat.ChatRecord) rows.getItemAtPosition(0)).getPreview())
						&& "2".equals(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.msgCountTextView)).getText().toString());
			}
		});
		final com.daldania.xunle.view.chat.NoticeMessageActivity screen = Robolectric.buildActivity(com.daldania.xunle.view.chat.NoticeMessageActivity.class).setup().get();
		final android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.message_listview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 2 && list.getChildCount() > 2;
			}
		});
		final String gone = ((com.daldania.xunle.model.group.GroupNotice) list.getItemAtPosition(list.getHeaderViewsCount())).getContent();
		list.getChildAt(list.getHeaderViewsCount()).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<com.daldania.xunle.model.group.GroupNotice> left = GroupJobsTest.groups().fetchNoticeInfo(a.getUid(), 0, 20).getNotices();
				return left.size() == 1 && !gone.equals(left.get(0).getContent());
			}
		});
		screen.findViewById(R.id.title_bar_rightTextview).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return GroupJobsTest.groups().fetchNoticeInfo(a.getUid(), 0, 20).getNotices() == null;
			}
		});
	}

	/** E21: tapping the new-message notification opens the chat with its sender, under the sender's name. */
	@Test
	public void notificationOpensTheChatWithItsSender() throws Exception {
		String pa = newPhone(), pb = newPhone();
		User a = named(register(pa), "阿甲"), b = register(pb);
		logInChat(pa);
		chat().setChatUser(peer(b));
		chat().buildAndSend("在吗", null);
		awaitSent(a.getUid(), b.getUid(), 1);
		ServiceUtils.foreground = false;
		logInChat(pb);
		awaitReceived(b.getUid(), a.getUid(), 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		new MainActivityTest().sandboxFlagsOff();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, BeanJobsTest.nextStarted()).setup().get();
		ChattingActivity screen = Robolectric.buildActivity(ChattingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("阿甲", ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals("在吗", ((ChatMsg) rows(screen).getItem(0)).getContent());
	}

	/** E21: a push (a visit) with the app in the background is a notification saying so; only its tap opens the app. */
	@Test
	public void pushInTheBackgroundIsANotificationThatOpensTheApp() throws Exception {
		String pa = newPhone();
		User a = register(pa), b = named(register(newPhone()), "阿乙");
		logInChat(pa);
		ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo("com.daldania.xunle", 1, null);
		away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(away));
		NearbyJobsTest.nearby().fetchPeople(a.getUid(), b.getUid(), "", "");
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).size() == 1;
			}
		});
		android.app.Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("阿乙看了你的资料", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shown.contentIntent.send();
		Intent opened = BeanJobsTest.nextStarted();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(3, opened.getIntExtra("FROM", 0));
	}

	/** Gives a registered user a nickname on the server. */
	static User named(User u, String nickname) throws MCException {
		HttpUtil.postWithArrays(ApiEndpoints.upUserInfoUrl(), new String[] { "uid", "nickname" }, new String[] { u.getUid(), nickname }, false);
		return u;
	}

	/**
	 * E3: the message tab's 管理 shows the manage bar; select all and delete remove the conversations. A message that
	 * moves another conversation to the top clears the ticks, so delete does not take the wrong row.
	 */
	@Test
	public void manageDeletesConversations() throws Exception {
		Object[] p = pair();
		User a = (User) p[0], b = (User) p[1], c = register(newPhone());
		openChat(b).pause().stop().destroy();
		awaitSent(a.getUid(), b.getUid(), 1);
		chat().setChatUser(peer(c));
		chat().buildAndSend("在吗", null);
		awaitSent(a.getUid(), c.getUid(), 1);
		MessageActivity tab = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
		View manage = tab.findViewById(R.id.manage_textview);
		assertTrue(manage.isShown());
		manage.performClick();
		assertTrue(tab.findViewById(R.id.delete_button).isShown());
		ListView rows = (ListView) tab.findViewById(R.id.messageListView);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(c.getUid(), ((com.daldania.xunle.model.chat.ChatRecord) rows.getItemAtPosition(0)).getSessionId());
		rows.getChildAt(0).findViewById(R.id.delete_checkbox).performClick();
		chat().setChatUser(peer(b));
		chat().buildAndSend("还在", null);
		awaitSent(a.getUid(), b.getUid(), 2);
		tab.findViewById(R.id.delete_button).performClick();
		assertEquals(2, chat().loadSessionList(a.getUid()).size());
		tab.findViewById(R.id.all_checkbox).performClick();
		tab.findViewById(R.id.delete_button).performClick();
		assertTrue(chat().loadSessionList(a.getUid()).isEmpty());
	}

	/** E22: the message tab's shortcut opens the friends list. */
	@Test
	public void messageTabOpensFriends() throws Exception {
		logIn();
		MessageActivity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
		withText(tab, "Friend").performClick();
		assertEquals(FriendsActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}
}
