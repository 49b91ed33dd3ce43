package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.account.AccountServiceImpl;
import com.daldania.xunle.account.NearbyApi;
import com.daldania.xunle.account.SocialRepository;
import com.daldania.xunle.cache.BlacklistCache;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.mediator.AuthMediator;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.FriendRingMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.auth.XunleAuthInfo;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.model.nearby.NearbyPeaple;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.service.profile.IProfileManagementService;
import com.daldania.xunle.view.chat.ChattingActivity;
import com.daldania.xunle.view.chat.ChattingReportActivity;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.nearby.VideoPlayActivity;
import com.daldania.xunle.view.setting.EditProfileTagActivity;
import com.daldania.xunle.view.setting.VideoIdentificationView;
import com.daldania.xunle.view.setting.VideoSplashActivity;
import com.daldania.xunle.view.setting.crop.CropActivity;
import com.daldania.xunle.view.setting.friends.FriendRingActivity;
import com.daldania.xunle.view.setting.profile.EditInputActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileDialog;
import com.daldania.xunle.view.setting.profile.ProfileActivity;
import com.daldania.xunle.view.viewimage.ViewImagesChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** Area D: profiles, relations to a person, video verification. */
public class ProfileJobsTest extends JobTest {

	/** Ends the login (and so the IM poller) so that nothing of this test runs into the next one. */
	@After
	public void logOut() throws Exception {
		drainMainLooper();
		if (users().getCurrentUser() != null && !users().isOffline()) {
			users().logout();
		}
	}

	static UserMediator users() {
		return mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class);
	}

	static FriendMediator friends() {
		return mediator(MediatorManager.FRIEND_MEDIATOR_KEY, FriendMediator.class);
	}

	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** Registers another user named nick, then logs in a new user who opens that profile. */
	static OtherProfileActivity openProfileOfNew(final String nick) throws Exception {
		User other = register(newPhone());
		java.util.Calendar born = java.util.Calendar.getInstance(); // 30 tomorrow
		born.add(java.util.Calendar.DATE, 1);
		new AccountServiceImpl().uploadFile(other.getUid(), nick, (born.get(java.util.Calendar.YEAR) - 30) + String.format("-%tm-%<td", born), "3", 0);
		logIn();
		Intent i = new Intent().putExtra(OtherProfileActivity.O_UID, other.getUid());
		final OtherProfileActivity screen = Robolectric.buildActivity(OtherProfileActivity.class, i).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return nick.equals(text(screen, R.id.title_bar_centerTextview));
			}
		});
		return screen;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String otherOf(OtherProfileActivity screen) {
		return text(screen, R.id.other_profile_uid);
	}

	static NearbyPeaple seenBy(String uid, String viewer) throws MCException {
		return new NearbyApi().fetchPersonDetail(uid, viewer, "", "");
	}

	static File jpeg() throws Exception {
		File f = File.createTempFile("crop", ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** In the image source dialog the screen shows, picks "gallery", gives the picker a picture, crops it on CropActivity and hands the result back. */
	static void pickPicture(Activity screen) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
		Intent ask = shadowOf(screen).getNextStartedActivity();
		final CropActivity crop = Robolectric.buildActivity(CropActivity.class, ask).setup().get();
		crop.findViewById(R.id.Button_crop).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return crop.isFinishing();
			}
		});
		shadowOf(screen).receiveResult(ask, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/** Presses "Say hi" on the profile, then the popup's button (sayHiLayout or sendFlowerLayout). */
	static void sayHi(OtherProfileActivity screen, int button) {
		withText(screen, "Say hi").performClick();
		ScreenWalkTest.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button));
	}

	/** Presses "Report" on the profile, then reason on the report screen it opens, and hands that answer back. */
	static void report(OtherProfileActivity screen, String reason) {
		withText(screen, "Report").performClick();
		Intent ask = shadowOf(screen).getNextStartedActivity();
		ChattingReportActivity reasons = Robolectric.buildActivity(ChattingReportActivity.class, ask).setup().get();
		if (!"Black".equals(reason)) {
			withText(reasons, "Report").performClick(); // the profile opens the screen on the block option
		}
		withText(reasons, reason).performClick();
		shadowOf(screen).receiveResult(ask, shadowOf(reasons).getResultCode(), new Intent());
	}

	/** D1: edit my nickname (on its input screen) and career in ProfileActivity and save; the server holds them. */
	@Test
	public void editMyProfile() throws Exception {
		User me = logIn();
		ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		screen.findViewById(R.id.profile_nickname).performClick();
		Intent ask = shadowOf(screen).getNextStartedActivity();
		EditInputActivity input = Robolectric.buildActivity(EditInputActivity.class, ask).setup().get();
		((TextView) input.findViewById(R.id.et_signature)).setText("阿明");
		withText(input, "Save").performClick();
		shadowOf(screen).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		screen.findViewById(R.id.profile_profession).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		withText(screen, "Save").performClick();
		until(toast("资料更新成功"));
		assertEquals("阿明", users().getCurrentUser().getNickname());
		NearbyPeaple seen = seenBy(me.getUid(), register(newPhone()).getUid());
		assertEquals("阿明", seen.getNickname());
		assertEquals("2", seen.getProfession());
	}

	/** D1 by the back key: after an edit, back asks whether to save and stays; "保存" hands the new nickname back. */
	@Test
	public void backAfterEditingNicknameAsksThenSaves() throws Exception {
		logIn();
		ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		screen.findViewById(R.id.profile_nickname).performClick();
		EditInputActivity input = Robolectric.buildActivity(EditInputActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		((TextView) input.findViewById(R.id.et_signature)).setText("阿明");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(input.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(EditInputActivity.RESULT_CODE, shadowOf(input).getResultCode());
		assertEquals("阿明", shadowOf(input).getResultIntent().getStringExtra(EditInputActivity.KEY_CONTENT));
	}

	/** D2: a new avatar goes up and becomes mine on the server. */
	@Test
	public void changeMyAvatar() throws Exception {
		User me = logIn();
		ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		screen.findViewById(R.id.avatorImageView).performClick();
		pickPicture(screen);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !users().getCurrentUser().getAvatar().isEmpty();
			}
		});
		assertEquals(users().getCurrentUser().getAvatar(), seenBy(me.getUid(), me.getUid()).getAvatar());
	}

	/** D3 + D4: add a photo to my album (no view calls onClickAddImage), then delete it on the image viewer of my own album. */
	@Test
	public void addThenDeleteAlbumPhoto() throws Exception {
		final User me = logIn();
		ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		screen.onClickAddImage();
		pickPicture(screen);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return users().getCurrentUser().getAlbum() != null && users().getCurrentUser().getAlbum().size() == 1;
			}
		});
		String photo = users().getCurrentUser().getAlbum().get(0);
		Intent i = new Intent().putExtra("uid", me.getUid()).putExtra("images", new String[] { photo }).putExtra("fromFlag", ViewImagesChatActivity.FROM_PROFILE);
		ViewImagesChatActivity viewer = Robolectric.buildActivity(ViewImagesChatActivity.class, i).setup().get();
		viewer.findViewById(R.id.deleteButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
		until(toast("删除成功"));
		assertEquals(photo, shadowOf(viewer).getResultIntent().getStringExtra("imagePath"));
		assertFalse(AppUtils.getService(IProfileManagementService.class).deleteAlbum(me.getUid(), photo));
	}

	/** D5: a new timeline cover from my ring goes up; my timeline then carries it. */
	@Test
	public void changeMyTimelineCover() throws Exception {
		final User me = logIn();
		FriendRingActivity screen = Robolectric.buildActivity(FriendRingActivity.class).setup().get();
		screen.findViewById(R.id.bgImageView).performClick();
		pickPicture(screen);
		final FriendRingMediator ring = mediator(MediatorManager.FRIEND_RING_MEDIATOR_KEY, FriendRingMediator.class);
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !ring.requestTimeLine(TimeLine.ShowType.SELF, me.getUid(), me.getUid(), "", "up", "", "").getUserInfo()
						.getBackgroundImg().isEmpty();
			}
		});
	}

	/** D6: the tag screen (no entry in the tree) shows the tags for my sex; a ticked one goes back as its result. */
	@Test
	public void pickInterestTags() throws Exception {
		logIn();
		final EditProfileTagActivity screen = Robolectric.buildActivity(EditProfileTagActivity.class).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.checkbox_label) != null;
			}
		});
		TextView tag = (TextView) screen.findViewById(R.id.checkbox_label);
		String name = tag.getText().toString();
		tag.performClick();
		withText(screen, "Back").performClick();
		assertEquals(java.util.Arrays.asList(name), shadowOf(screen).getResultIntent().getStringArrayListExtra(EditProfileTagActivity.KEY_LABEL_LIST));
	}

	/** D7: another user's profile shows their nickname and age; the server logs my visit. */
	@Test
	public void viewAnotherUsersProfile() throws Exception {
		OtherProfileActivity screen = openProfileOfNew("小白");
		assertEquals("29  ", text(screen, R.id.other_profile_sex));
		String other = otherOf(screen);
		assertEquals(users().getUserId(), new SocialRepository().getVisitors(other, other).getVisitors().get(0).getUid());
	}

	/** D8: follow from the profile, the button says followed and the server holds the follow. */
	@Test
	public void followFromProfile() throws Exception {
		final OtherProfileActivity screen = openProfileOfNew("小白");
		withText(screen, "Follow").performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.favTextView).startsWith("已");
			}
		});
		assertEquals(1, seenBy(otherOf(screen), users().getUserId()).getFocusStatus());
	}

	/** D9: say hi from the profile; it lands in the other's say-hi box. */
	@Test
	public void sayHiFromProfile() throws Exception {
		OtherProfileActivity screen = openProfileOfNew("小白");
		String me = users().getUserId();
		sayHi(screen, R.id.sayHiLayout);
		until(toast("发送成功"));
		ChatMediator chat = mediator(MediatorManager.CHAT_MEDIATOR_KEY, ChatMediator.class);
		assertEquals(me, chat.loadRemoteMsgs(otherOf(screen), 0, 20).get(0).getFromUid());
	}

	/** D10: with beans, the bean say-hi pays one bean on the server and opens the chat carrying it. */
	@Test
	public void sayHiWithABean() throws Exception {
		OtherProfileActivity screen = openProfileOfNew("小白");
		BeanJobsTest.buy(users().getUserId(), 5);
		users().refreshProfile(0, 0);
		sayHi(screen, R.id.sendFlowerLayout);
		final OtherProfileActivity shown = screen;
		final Intent[] next = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(shown).peekNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(ChattingActivity.class.getName(), next[0].getComponent().getClassName());
		users().refreshProfile(0, 0);
		assertEquals(4, users().getCurrentUser().getBeans());
	}

	/** E4/E5/E14: a profile seen before, opened again while the server can't be reached, chats with its owner's IM id. */
	@Test
	public void chatFromAProfileSeenBefore() throws Exception {
		String other = otherOf(openProfileOfNew("小白"));
		String hxId = seenBy(other, users().getUserId()).getHxId();
		System.setProperty("xunle.host", "http://127.0.0.1:1/");
		ApiEndpoints.apiBaseUrl = null;
		Intent i = new Intent().putExtra(OtherProfileActivity.O_UID, other);
		OtherProfileActivity screen = Robolectric.buildActivity(OtherProfileActivity.class, i).setup().get();
		withText(screen, "Chatting").performClick();
		assertEquals(hxId, ((ChatUserBean) shadowOf(screen).getNextStartedActivity().getSerializableExtra("KEY_CHATUSER")).getHxId());
		pointAtServer();
	}

	/** D11: invite a user without a verification video to get verified (the task the screen runs). */
	@Test
	public void inviteToVideoVerification() throws Exception {
		OtherProfileActivity screen = openProfileOfNew("小白");
		NearbyPeaple other = seenBy(otherOf(screen), users().getUserId());
		screen.new SendSayHiTask(other, 1).run();
		until(toast("发送成功"));
		ChatMediator chat = mediator(MediatorManager.CHAT_MEDIATOR_KEY, ChatMediator.class);
		assertEquals(1, chat.loadRemoteMsgs(otherOf(screen), 0, 20).get(0).getType());
	}

	/** D13: report from the profile; the page closes and the user is blocked locally. */
	@Test
	public void reportFromProfile() throws Exception {
		OtherProfileActivity screen = openProfileOfNew("小白");
		report(screen, "Fake");
		until(toast("举报成功"));
		assertTrue(screen.isFinishing());
		assertTrue(java.util.Arrays.asList(BlacklistCache.getBlacks(users().getUserId(), true)).contains(otherOf(screen)));
	}

	/** D14: block from the profile; the server lists the user in my blacklist. */
	@Test
	public void blockFromProfile() throws Exception {
		OtherProfileActivity screen = openProfileOfNew("小白");
		report(screen, "Black");
		until(toast("拉黑成功"));
		assertEquals(otherOf(screen), friends().getBlacklist(users().getUserId()).get(0).getUid());
	}

	/** D15 + D16: record a clip on the verification screen and upload it (the progress shows its percentage; under review), then withdraw it. */
	@Test
	public void getVideoVerifiedThenCancel() throws Exception {
		User me = logIn();
		VideoSplashActivity screen = withRecordedClip();
		screen.findViewById(R.id.up_video_2_server).performClick();
		until(toast("上传成功"));
		String progress = "";
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			progress += d.findViewById(R.id.tipTextView) == null ? "" : ((TextView) d.findViewById(R.id.tipTextView)).getText();
		}
		assertEquals("100%", progress);
		AuthMediator auth = mediator(MediatorManager.AUTH_MEDIATOR_KEY, AuthMediator.class);
		assertEquals(XunleAuthInfo.AuthState.AUTHING, auth.loadAuthInfo(me.getUid()).getAuthState());
		assertTrue(auth.isAuthValid(me.getUid()));
		assertEquals(XunleAuthInfo.AuthState.UNAUTH, auth.loadAuthInfo(me.getUid()).getAuthState());
	}

	/** The verification screen once a 5-second clip has been recorded on it. */
	private static VideoSplashActivity withRecordedClip() throws Exception {
		String clip = NearbyJobsTest.file(".mp4").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(clip)), new ShadowMediaPlayer.MediaInfo(5000, 0));
		VideoSplashActivity screen = Robolectric.buildActivity(VideoSplashActivity.class).setup().get();
		screen.findViewById(R.id.unauth_button).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("path", clip));
		return screen;
	}

	/** D15: the user leaves the verification screen while the upload runs; its reply then shows no dialog on the left screen. */
	@Test
	public void leavingDuringVideoUploadShowsNoDialogAfter() throws Exception {
		final User me = logIn();
		VideoSplashActivity screen = withRecordedClip();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.up_video_2_server).performClick();
		withText(screen, "Back").performClick(); // before the main looper runs any of the upload's replies
		int shown = ShadowDialog.getShownDialogs().size();
		final AuthMediator auth = mediator(MediatorManager.AUTH_MEDIATOR_KEY, AuthMediator.class);
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return auth.loadAuthInfo(me.getUid()).getAuthState() == XunleAuthInfo.AuthState.AUTHING;
			}
		});
		Thread.sleep(300); // the uploading thread posts its reply just after the server answered
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/** D17: a new user has no VIP expiry and is not VIP. */
	@Test
	public void vipStatusOfANewUser() throws Exception {
		logIn();
		assertEquals("", users().getVipExpireTime());
		assertFalse(users().getCurrentUser().isVip());
	}

	/** The bean say-hi needs at least one bean: a new user gets the buy-beans tip and nothing is sent. */
	@Test
	public void beanSayHiWithoutBeansAsksToBuy() throws Exception {
		OtherProfileActivity screen = openProfileOfNew("小白");
		sayHi(screen, R.id.sendFlowerLayout);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyTipsDialog);
		ChatMediator chat = mediator(MediatorManager.CHAT_MEDIATOR_KEY, ChatMediator.class);
		assertTrue(chat.loadRemoteMsgs(otherOf(screen), 0, 20).isEmpty());
	}

	/** A say-hi to someone who blocked me is refused; the screen shows the error and no hi arrives. */
	@Test
	public void sayHiToSomeoneWhoBlockedMeIsRefused() throws Exception {
		OtherProfileActivity screen = openProfileOfNew("小白");
		friends().addBlacklist(otherOf(screen), users().getUserId());
		sayHi(screen, R.id.sayHiLayout);
		until(toast("数据操作失败"));
		ChatMediator chat = mediator(MediatorManager.CHAT_MEDIATOR_KEY, ChatMediator.class);
		assertTrue(chat.loadRemoteMsgs(otherOf(screen), 0, 20).isEmpty());
	}

	/** D12: only a VIP or video-verified viewer may watch someone's verification video; others get the upsell. */
	@Test
	public void verificationVideoIsForVerifiedViewersOnly() throws Exception {
		OtherProfileActivity screen = openProfileOfNew("小白");
		VideoIdentificationView video = new VideoIdentificationView(screen);
		video.showVideoIdentify(otherOf(screen), 1, "v1,00:05", "", users());
		video.performClick();
		assertEquals(OtherProfileDialog.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		String phone = newPhone();
		User me = register(phone);
		mediator(MediatorManager.AUTH_MEDIATOR_KEY, AuthMediator.class).verifyAuth(me.getUid(), NearbyJobsTest.file(".mp4").getPath(), "00:05");
		HttpUtil.postWithArrays(ApiEndpoints.getApiBaseUrl() + "xlb/Auth/Review", new String[] { "uid", "pass" }, new String[] { me.getUid(), "1" }, true);
		users().login(phone, "secret");
		Thread.sleep(900);
		video.performClick();
		assertEquals(VideoPlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
