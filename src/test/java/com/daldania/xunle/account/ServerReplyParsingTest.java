/*
 * Checks that each remote-call family turns a JSON reply into the model values the screens read.
 * Before each test a local HTTP server starts on a free port and answers every path with the body
 * stored in replies under that path without its leading slash, or with an empty body. The
 * xunle.host system property is pointed at that server, and ApiEndpoints.apiBaseUrl is reset to
 * null right after. Each test puts the replies for the paths it calls, drives a service,
 * repository or API object, and asserts on the getters.
 */
package com.daldania.xunle.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daldania.xunle.cache.KeyValueStoreCache;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.model.ActionInfo;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.Visitor;
import com.daldania.xunle.model.findvideo.FindVideo;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.model.friendRing.TimeLine.ShowType;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.model.group.GroupProfileInfo;
import com.daldania.xunle.model.nearby.NearbyPeaple;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.model.user2.UserInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each parser family fed a reply of the shape in gaps/server.md; the values come out of the getters screens read. */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyParsingTest {
	/**
	 * Created in start and stopped in stop, so each test runs against its own server and port.
	 */
	private HttpServer server;
	/**
	 * Keys have no leading slash, e.g. "xlb/Login/Login". The handler runs on the server's thread
	 * and reads this map, so a test must put its replies before the call that requests them.
	 */
	private final Map<String, String> replies = new HashMap<String, String>();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, and backlog 0 uses the system default, so
		// parallel runs do not collide on a fixed port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The context "/" matches every request path, so one handler serves all the endpoints the
		// tests stub.
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				// getPath carries no query string, so request parameters never affect the lookup.
				// substring(1) turns "/xlb/Login/Login" into the key "xlb/Login/Login".
				String path = ex.getRequestURI().getPath().substring(1);
				// An unstubbed path still gets status 200 with an empty body, not an error status.
				String body = replies.containsKey(path) ? replies.get(path) : "";
				byte[] b = body.getBytes("UTF-8");
				// The length sent is the UTF-8 byte count, not the character count. "张三" is 2
				// chars but 6 bytes, so a char-based length would cut Chinese replies short.
				ex.sendResponseHeaders(200, b.length);
				OutputStream out = ex.getResponseBody();
				out.write(b);
				// Closing the body stream ends the exchange and releases it.
				out.close();
			}
		});
		server.start();
		// The base address ends with a slash, so endpoint paths can be appended directly.
		// getAddress reports the port the system picked.
		System.setProperty("xunle.host", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		ApiEndpoints.apiBaseUrl = null;
	}

	@After
	public void stop() {
		// A delay of 0 stops at once, without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void loginReplyFillsTheCurrentUser() throws Exception {
		// Numbers and flags arrive as JSON strings, e.g. "integral":"2500", so the parser must
		// convert them.
		replies.put("xlb/Login/Login", "{\"uid\":\"u1\",\"nickname\":\"Ann\",\"avatar\":\"a.jpg\",\"birthday\":\"1990-01-01\","
				+ "\"integral\":\"2500\",\"is_auth\":\"1\",\"level\":\"1\",\"beans\":\"7\",\"rmb\":\"3\",\"hx_id\":\"hx1\","
				+ "\"usertoken\":\"tok\",\"album\":[\"p1.jpg\"]}");
		User user = new AccountServiceImpl().loginByAccount("phone", "13800000000", "pw", "phone", "");
		assertEquals("u1", user.getUserId());
		assertEquals("Ann", user.getNickName());
		// The only 7 in the reply is beans, so both the flower count and the online time are
		// expected to come from that field.
		assertEquals(7, user.getFlowerCount());
		assertEquals(7, user.getOnlineTime());
		assertEquals(2500, user.getIntegration());
		assertEquals(200, user.getRedeemableValue());
		// is_auth "1" is expected to read as video-verified, and level "1" as VIP.
		assertTrue(user.isVideoVerified());
		assertTrue(user.isVip());
		assertEquals(VIPLevel.VIP, user.getVipLevel());
		assertEquals("tok", user.getUserToken());
		assertEquals("p1.jpg", user.getAlbum().get(0));
	}

	@Test
	public void timelineReplyFillsPostsLikesAndOwner() throws Exception {
		// file_name and img_size hold comma-joined lists whose entries pair up by position. praise
		// lists the users who liked the post.
		replies.put("xlb/shoot/circle", "{\"user_info\":{\"uid\":\"u1\",\"nickname\":\"Ann\",\"avatar\":\"a.jpg\",\"birthday\":\"2000-01-01\"},"
				+ "\"dynamic\":[{\"did\":\"d9\",\"uid\":\"u2\",\"content\":\"hi\",\"type\":\"1\",\"file_name\":\"f1.jpg,f2.jpg\",\"img_size\":\"10x20,30x40\","
				+ "\"create_time\":\"2024-05-06 07:08:09\",\"nickname\":\"Bob\",\"comment_num\":\"3\",\"praise\":[{\"uid\":\"u1\",\"nickname\":\"Ann\",\"avatar\":\"a.jpg\"}],"
				+ "\"comment\":[]}]}");
		FriendRingManager rest = new FriendRingManager();
		rest.setCache(new KeyValueStoreCache(RuntimeEnvironment.getApplication()));
		TimeLine line = rest.loadTimeLine(ShowType.RINGS, "u1", "u1", "", "up", "0", "0");
		assertEquals("Ann", line.getUserInfo().getNickName());
		// The age comes from the birthday and is checked only as a lower bound, so the assertion
		// keeps holding as time passes.
		assertTrue(line.getUserInfo().getAge() > 20);
		TLDynamic post = line.getDynamics().get(0);
		assertEquals("d9", post.getDynamicId());
		assertEquals("u2", post.getOwnerId());
		// "f1.jpg,f2.jpg" is split on the comma, so index 1 is "f2.jpg". Splitting "10x20,30x40"
		// the same way keeps "30x40" paired with it.
		assertEquals("f2.jpg", post.getImages()[1]);
		assertEquals("30x40", post.getImgSizes()[1]);
		assertEquals(3, post.getCommentCount());
		assertNotNull(post.getCreateTime());
		assertTrue(post.isLikedBy("u1"));
		// removeLike must change what isPraisedBy reports, so both getters read the same praise
		// list.
		post.removeLike("u1");
		assertFalse(post.isPraisedBy("u1"));
		// the "up" reply is cached and reads back the same
		assertEquals("d9", rest.loadCachedTimeLine(ShowType.RINGS, "u1", "u1").getDynamics().get(0).getDid());
	}

	@Test
	public void friendListLetterFollowsTheNickname() throws Exception {
		replies.put("xlb/Focus/FriendList", "{\"list\":[{\"uid\":\"u2\",\"nickname\":\"张三\",\"avatar\":\"http://x/a.jpg\",\"sex\":\"1\"}]}");
		// The index letter comes from the pinyin of the nickname's first character, 张, not from
		// the raw character.
		assertEquals("Z", new SocialRepository().getFriendPersons("u1").get(0).getIndex());
	}

	@Test
	public void actionDetailReplyFillsTheDetailScreen() throws Exception {
		replies.put("act/activity/GetActInfo", "{\"act_id\":\"a7\",\"act_title\":\"Hike\",\"theme_url\":\"t.jpg\",\"uid\":\"u3\",\"avatar\":\"o.jpg\","
				+ "\"nickname\":\"Org\",\"location\":\"Park\",\"lat\":\"31.2\",\"lng\":\"121.5\",\"begin_time\":\"1400000000\",\"end_time\":\"1400003600\","
				+ "\"act_status\":\"1\",\"part_status\":\"2\",\"comment\":[],\"part\":[],\"live\":[]}");
		// Each assertion below pins which reply field a getter returns, e.g. begin_time's string
		// through getCity and act_status "1" through getPrice. Any change to the parser's field
		// mapping shows up here.
		ActionInfo info = new ActionServiceImpl().getActionInfoDetail("u1", "31", "121", "a7");
		assertEquals("Hike", info.getTitle());
		assertEquals("a7", info.getActionId());
		assertEquals("t.jpg", info.getCoverUrl());
		assertEquals("u3", info.getPublishUid());
		assertEquals("Org", info.getContact());
		assertEquals("Park", info.getNickname());
		assertEquals("1400000000", info.getCity());
		assertEquals(1, info.getPrice());
		assertEquals(2, info.getSignStatus());
		assertEquals(31.2, Double.valueOf(info.getLatitude()), 0.001);
	}

	@Test
	public void groupAndListRepliesFillTheirRows() throws Exception {
		// All five endpoints are stubbed up front, because the handler looks a reply up only when
		// its path is requested.
		replies.put("xlb/Visitor/VisitorsInfo", "{\"list\":[{\"uid\":\"v1\",\"nickname\":\"Vic\",\"sex\":\"1\",\"birthday\":\"2000-01-01\",\"level\":\"1\",\"visit_time\":\"2024-01-01 10:00:00\"}]}");
		replies.put("xlb/Nearby/nearuser", "{\"list\":[{\"uid\":\"n1\",\"nickname\":\"Ned\",\"is_auth\":\"1\",\"sex\":\"0\",\"distance_str\":\"1km\",\"level\":\"0\"}]}");
		replies.put("group/Chat/GroupInfo", "{\"group_act\":\"4\",\"distance\":\"12\",\"group_info\":{\"group_id\":\"g1\",\"nickname\":\"Hikers\","
				+ "\"lat\":\"31.5\",\"lng\":\"121.25\",\"address\":\"Bund\",\"check\":\"1\"},\"owner\":{\"uid\":\"u3\"},\"members\":[],\"activity\":{}}");
		// This reply is a bare JSON array, not an object. "v5.mp4,v5.jpg" is split into the video
		// URL and the picture.
		replies.put("xlb/Find/Index", "[{\"uid\":\"u5\",\"count\":\"12\",\"content\":\"clip\",\"did\":\"d5\",\"video\":\"v5.mp4,v5.jpg\"}]");
		replies.put("xlb/System/Info", "{\"version\":\"2.0\",\"version_code\":\"20\",\"url\":\"http://x/app.apk\",\"type\":\"2\",\"systime\":\"1700000000\"}");
		Visitor v = new SocialRepository().getVisitors("u1", "u1").getVisitors().get(0);
		assertEquals("Vic", v.getNickName());
		assertTrue(v.getAge() > 20);
		assertEquals(VIPLevel.VIP, v.getVipLevel());
		List<NearbyPeaple> near = new NearbyApi().searchByLocation("u1", 31, 121, 0, 20, 2, "");
		assertEquals("Ned", near.get(0).getNickName());
		assertEquals(1, near.get(0).getVideoStatus());
		GroupProfileInfo profile = new GroupRemoteRepository().getGroupProfile("u1", "g1");
		GroupInfo group = profile.getGroupInfo();
		assertEquals("Hikers", group.getGroupName());
		assertEquals("Bund", group.getAddress());
		assertEquals(31.5, group.getLatitude(), 0.001);
		assertEquals(121.25, group.getLongitude(), 0.001);
		// check "1" is expected to read as no validation needed.
		assertFalse(group.isNeedValidate());
		assertEquals(4, profile.getActivityCount());
		// group_act "4" and distance "12" sit at the top level, beside group_info, and come out as
		// an int and a long.
		assertEquals(12L, profile.getDistance());
		FindVideoApi videos = new FindVideoApi();
		videos.setCacheStore(new KeyValueStoreCache(RuntimeEnvironment.getApplication()));
		FindVideo video = videos.searchVideos(0, "", 0, "").get(0);
		assertEquals("clip", video.getTitle());
		assertEquals(12, video.getPlayCount());
		assertEquals("d5", video.getDynamicId());
		assertEquals("v5.mp4", video.getVideoUrl());
		assertEquals("v5.jpg", video.getPicture());
		UserInfo sys = new SystemInfoApi().fetchUser("u1", "1.0", 10);
		assertEquals("http://x/app.apk", sys.getUrl());
		assertEquals(2, sys.getType());
		// systime must be read as a long.
		assertEquals(1700000000L, sys.getSystemTime());
	}
}
