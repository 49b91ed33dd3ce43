package com.daldania.xunle.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.daldania.xunle.cache.KeyValueStoreCache;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.friendRing.TimeLine.ShowType;
import com.daldania.xunle.model.ActionPartInfo;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.model.FlashDateInfo;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.model.group.GroupNotice;
import com.daldania.xunle.model.group.GroupNoticeType;
import com.daldania.xunle.model.nearby.NearbyPeaple;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.Md5Utils;

import stubserver.StubServer;

/** The app's REST classes against the replacement server, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public class RestServerTest {

	private static StubServer server;
	private static int phones = 0;
	private final AccountServiceImpl accounts = new AccountServiceImpl();

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		System.setProperty("xunle.host", "http://127.0.0.1:" + server.port() + "/");
		ApiEndpoints.apiBaseUrl = null;
	}

	/** Register through the SMS code the server issued; the REST class logs in right after. */
	private User register() throws MCException {
		String phone = "1380000" + String.format("%04d", ++phones);
		accounts.logoutUser(phone);
		return accounts.register("", phone, Md5Utils.md5String("secret"), 1, "dev" + phone, 0, server.smsCode(phone, "1"),
				"", "", "", "", "", "", "");
	}

	@Test
	public void registerThenLogIn() throws Exception {
		User user = register();
		assertFalse(user.getUid().isEmpty());
		String phone = "1380000" + String.format("%04d", phones);
		User again = accounts.loginByAccount("", phone, Md5Utils.md5String("secret"), "", "dev");
		assertEquals(user.getUid(), again.getUid());
		assertFalse(PreferenceHelper.getString3("sessionId", "").isEmpty());
		try {
			accounts.loginByAccount("", phone, Md5Utils.md5String("wrong"), "", "dev");
			fail();
		} catch (MCException e) {
			assertEquals(-3, e.getErrorCode());
		}
	}

	@Test
	public void registerWithWrongCodeIsRefused() throws Exception {
		accounts.logoutUser("13900000001");
		try {
			accounts.register("", "13900000001", Md5Utils.md5String("x"), 1, "dev", 0, "000000", "", "", "", "", "", "", "");
			fail();
		} catch (MCException e) {
			assertEquals(-20, e.getErrorCode());
		}
	}

	@Test
	public void nearbyListsOthersByDistance() throws Exception {
		User me = register(), near = register(), far = register();
		accounts.reportLocation(me.getUid(), 31.2, 121.4, "上海");
		accounts.reportLocation(far.getUid(), 31.5, 121.9, "上海");
		accounts.reportLocation(near.getUid(), 31.21, 121.41, "上海");
		List<NearbyPeaple> list = new NearbyApi().searchByLocation(me.getUid(), 31.2, 121.4, 2, 0, 0, me.getUid());
		assertEquals(near.getUid(), list.get(0).getUid());
		assertEquals(far.getUid(), list.get(1).getUid());
	}

	@Test
	public void flowerMovesBeansOnlyAfterPaidPurchase() throws Exception {
		User a = register(), b = register();
		MessageBoxApi chat = new MessageBoxApi();
		try {
			chat.sendFlower(a.getUid(), b.getUid(), 3, 1);
			fail();
		} catch (MCException e) {
			assertEquals(-100, e.getErrorCode());
		}
		new RewardService().updateBankInfo("T" + a.getUid(), "t", 1, 1, a.getUid(), 10, 600, 6.0f, "p");
		HttpUtil.postWithArrays(ApiEndpoints.payNotifyUrl(), new String[] { "out_trade_no" }, new String[] { "T" + a.getUid() }, false);
		assertEquals(7, new JSONObject(chat.sendFlower(a.getUid(), b.getUid(), 3, 1)).getInt("beans"));
		assertEquals(3, new JSONObject(chat.collectFlowers(b.getUid(), a.getUid())).getInt("beans"));
	}

	@Test
	public void postedImageAndCommentComeBackInTimeline() throws Exception {
		User a = register();
		File img = File.createTempFile("post", ".jpg");
		FileOutputStream out = new FileOutputStream(img);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		assertTrue(new PublishApi().sendDynamicWithTags(0, a.getUid(), "你好 100%+1", Collections.singletonList(img.getPath()), null));
		FriendRingManager ring = new FriendRingManager();
		ring.setCache(new KeyValueStoreCache(RuntimeEnvironment.getApplication()));
		TimeLine line = ring.loadTimeLine(ShowType.SELF, a.getUid(), a.getUid(), "", "up", "0", "0");
		String did = line.getDynamics().get(0).getDid();
		assertEquals("你好 100%+1", line.getDynamics().get(0).getContent());
		assertEquals("好看", ring.postComment(a.getUid(), did, a.getUid(), "", "好看").getItems().get(0).getContent());
	}

	@Test
	public void groupApplicationReachesTheOwner() throws Exception {
		User owner = register(), fan = register();
		GroupRemoteRepository groups = new GroupRemoteRepository();
		String gid = new JSONObject(groups.createActivity(owner.getUid(), "徒步群", "周末徒步", "北京", 39.9, 116.4, 1, "")).getString("groupid");
		groups.setGroupName(owner.getUid(), gid, "0");
		groups.addGroupMember(fan.getUid(), gid, "想加入");
		GroupNotice notice = groups.getGroupNoticesPage(owner.getUid(), 0, 20).getNotices().get(0);
		assertEquals(GroupNoticeType.APPLY, notice.getType());
		assertEquals(fan.getUid(), notice.getUser().getUid());
	}

	private ActionServiceImpl actions() {
		ActionServiceImpl acts = new ActionServiceImpl();
		acts.setListCallback(new KeyValueStoreCache(RuntimeEnvironment.getApplication()));
		return acts;
	}

	@Test
	public void signUpReachesTheOrganisersList() throws Exception {
		User host = register(), guest = register();
		ActionServiceImpl acts = actions();
		long now = System.currentTimeMillis() / 1000;
		String actId = acts.submitActionForm(host.getUid(), "看电影", "1", "theme_1_12_1", "39.9", "116.4", "星光影城", "一起看",
				String.valueOf(now + 3600), String.valueOf(now + 7200), "1", "2", "1", "1", "12", "2", "0", "");
		acts.getIdString(guest.getUid(), actId);
		List<ActionPartInfo> parts = acts.getActionPartListPaged(host.getUid(), actId, "", "20");
		assertEquals(guest.getUid(), parts.get(0).getPartName());
	}

	@Test
	public void flashDateIsListedNearby() throws Exception {
		User user = register();
		ActionServiceImpl acts = actions();
		FlashDateInfo mine = acts.getFlashDate(user.getUid(), "39.9", "116.4");
		List<FlashDateInfo> list = acts.getFlashDatesSimple(user.getUid(), "39.9", "116.4", "1", "2", "");
		assertEquals(mine.getExtra(), list.get(0).getExtra());
	}

	@Test
	public void exchangeWithoutPointsIsRefused() throws Exception {
		try {
			new RewardService().queryRecord(register().getUid(), 5);
			fail();
		} catch (MCException e) {
			assertEquals(-15, e.getErrorCode());
		}
	}

	@Test
	public void profileEditIsSeenByAVisitorWhoIsListed() throws Exception {
		User a = register(), b = register();
		accounts.uploadFile(a.getUid(), "小安", "1995-05-01", "3", 0);
		NearbyPeaple seen = new NearbyApi().fetchPersonDetail(a.getUid(), b.getUid(), "", "");
		assertEquals("小安", seen.getNickname());
		assertEquals(b.getUid(), new SocialRepository().getVisitors(a.getUid(), a.getUid()).getVisitors().get(0).getUid());
	}

	@Test
	public void notificationSwitchComesBackInMyProfile() throws Exception {
		User user = register();
		accounts.bindDevice(user.getUid(), "sayhi", 0);
		JSONObject me = new JSONObject(accounts.queryLocationName(user.getUid(), 0, 0));
		assertEquals(0, me.getInt("is_sayhi_notice"));
		assertEquals(1, me.getInt("is_msg_notice"));
	}

	@Test
	public void olderClientIsOfferedTheUpdate() throws Exception {
		SystemInfoApi system = new SystemInfoApi();
		assertEquals(1, system.fetchUser("", "1.0.2", 102).getGender());
		assertEquals(0, system.fetchUser("", "1.0.3", 103).getGender());
	}

	@Test
	public void chatImageIsServedAtTheUrlTheAppBuilds() throws Exception {
		User a = register(), b = register();
		Map<String, String> domains = new SystemInfoApi().loadConfig(a.getUid());
		ApiEndpoints.setMainBaseUrl(domains.get("down_domain_name"));
		ApiEndpoints.setCachePath(domains.get("chat_img_path"));
		File img = File.createTempFile("chat", ".jpg");
		FileOutputStream out = new FileOutputStream(img);
		out.write("chat image".getBytes("UTF-8"));
		out.close();
		assertTrue(new MessageBoxApi().checkMessage(a.getUid(), b.getUid(), img.getPath(), MessageType.IMAGE_MESSAGE));
		String name = Md5Utils.fileMd5(img);
		assertTrue(Arrays.equals("chat image".getBytes("UTF-8"), HttpUtil.downloadBytes(ImageUrlUtil.getHeadImageUrl(name, false))));
		assertTrue(Arrays.equals("chat image".getBytes("UTF-8"), HttpUtil.downloadBytes(ImageUrlUtil.getHeadImageUrl(name, true))));
	}

	@Test
	public void sessionReplacedByANewerLoginIsLoggedInElsewhere() throws Exception {
		User user = register();
		String first = PreferenceHelper.getString3("sessionId", "");
		accounts.loginByAccount("", "1380000" + String.format("%04d", phones), Md5Utils.md5String("secret"), "", "dev2");
		PreferenceHelper.saveString("sessionId", first);
		try {
			accounts.queryLocationName(user.getUid(), 0, 0);
			fail();
		} catch (MCException e) {
			assertEquals(-19, e.getErrorCode());
		}
	}

	@Test
	public void followingBackMakesFriendsAndFans() throws Exception {
		User a = register(), b = register();
		SocialRepository social = new SocialRepository();
		assertEquals(1, social.queryFavouriteStatus(a.getUid(), b.getUid()).getFocusStatus());
		assertEquals(2, social.queryFavouriteStatus(b.getUid(), a.getUid()).getFocusStatus());
		assertEquals(a.getUid(), social.getFans(b.getUid(), 20, "").get(0).getUid());
		assertEquals(3, social.queryFocusStatus(b.getUid(), a.getUid()).getFocusStatus());
	}
}
