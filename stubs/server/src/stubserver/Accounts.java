// Stand-in for the app's backend (the hosts of core.api.ApiEndpoints); see StubServer and the README.
package stubserver;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * Part of the stand-in backend: accounts, sessions, profiles and media, video auth, follows, fans,
 * visitors and blacklist, beans and points, tasks, payment orders, system info, feedback, reports.
 */
final class Accounts extends Area {

	static final String LATEST_VERSION = "1.0.3";
	static final int LATEST_CODE = 103;
	static final int MIN_CODE = 100;
	static final String UPDATE_DESC = "修复问题，提升稳定性";
	/** Points per yuan of phone credit or cash, points per red bean, beans of the daily login task. */
	static final int POINTS_PER_YUAN = 10, POINTS_PER_BEAN = 2, LOGIN_TASK_BEANS = 5, SHARE_BEANS = 10, DEVICE_LIMIT = 5;

	private final SecureRandom rnd = new SecureRandom();
	private final String[] paySecrets = { hex(16), hex(16), hex(16) };

	Accounts(StubServer srv) {
		super(srv);
		db.add("news", "news_id", "1", "share_title", "寻乐：发现身边的朋友", "share_content", "约会、活动、闪约，就在附近", "flower_num", SHARE_BEANS);
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		rnd.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	@Override
	Object handle(String path, Req r) throws Fail {
		switch (path) {
		case "xlb/register/sendcaptcha": return sendCaptcha(r);
		case "xlb/register/reg": return register(r, false);
		case "xlb/Register/AbroadReg": return register(r, true);
		case "xlb/Register/ValidateCode": checkCode(r.s("phone"), null, r.s("validate_code")); return ok();
		case "xlb/Login/LogPBinding": case "xlb/Login/AbroadLogPBinding": return logPBinding(r);
		case "xlb/Login/BindingLogin": return bindingLogin(r);
		case "xlb/Register/modifypassword": return modifyPassword(r);
		case "xlb/Register/retrievepassword": return retrievePassword(r);
		case "xlb/Register/VaildPVC": if (db.one("sms", "code", r.s("code")) == null) throw new Fail(-20); return ok();
		case "xlb/Login/Login": return login(r);
		case "xlb/Login/logout": { Map<String, Object> u = need(r, "uid"); u.put("sessid", ""); u.put("online", 0); return ok(); }
		case "xlb/Login/Wake": return Store.s(need(r, "uid"), "sessid");
		case "xlb/Login/IsBinding": return isBinding(r);
		case "xlb/Login/IsExist": return Json.o("status", db.one("user", "phone", r.s("phone")) != null ? "1" : "0");
		case "xlb/session/ModiSessid": { Map<String, Object> u = need(r, "uid"); session(u); return Json.o("sessid", u.get("sessid"), "checkcode", u.get("checkcode")); }
		case "xlb/Advert/Active": db.add("device", "regid", r.s("regid"), "device_info", r.s("device_info")); return ok();
		case "xlb/User/GetUserInfo": return myInfo(r);
		case "xlb/User/getotheruserinfo": return otherInfo(r);
		case "xlb/User/UpUserInfo": return upUserInfo(r);
		case "xlb/User/UserConfig": need(r, "uid").put("opt_" + r.s("option"), r.i("flag")); return ok();
		case "xlb/User/UpCoordinate": return upCoordinate(r);
		case "xlb/User/UpOnline": return upOnline(r);
		case "xlb/Label/List": return labels(r);
		case "xlb/UserVip/get": { Map<String, Object> u = need(r, "uid"); return Json.o("level", level(u), "expire_time", Store.s(u, "vip_expire")); }
		case "xlb/Banner/Info": return banners(r);
		case "xlb/User/UpAvatar": return upImage(r, Media.AVATAR, "avatar");
		case "xlb/User/BackgroundImg": return upImage(r, Media.BACKGROUND, "background_img");
		case "xlb/Album/index": return upImage(r, Media.PHOTO, "album");
		case "xlb/Album/delete": return albumDelete(r);
		case "xlb/Auth/Add": return authAdd(r);
		case "xlb/Auth/CancelAuth": { Map<String, Object> u = need(r, "uid"); if (Store.l(u, "is_auth") == 2) u.put("is_auth", 0); return ok(); }
		case "xlb/Auth/Info": return authInfo(need(r, "uid"));
		case "xlb/Auth/Review": return authReview(r);
		case "xlb/Focus/FriendList": return friends(r);
		case "xlb/Focus/IsFocus": return isFocus(r);
		case "xlb/black/List": return blackList(r);
		case "xlb/black/add": return black(r, true);
		case "xlb/black/del": return black(r, false);
		case "xlb/focus/add": return focus(r, true);
		case "xlb/focus/cancel": return focus(r, false);
		case "xlb/Focus/List": return focusList(r);
		case "xlb/Fans/List": return fansList(r);
		case "xlb/Visitor/VisitorsInfo": return visitors(r);
		case "xlb/Integral/TelRecharge": return spendPoints(r, r.i("count"), true);
		case "xlb/integral/cash": return spendPoints(r, r.i("amount"), false);
		case "xlb/integral/exchange": return exchange(r);
		case "xlb/Share/GetFlower": return shareFlower(r);
		case "xlb/Bank/Info": { Map<String, Object> b = db.one("bank", "uid", r.s("uid")); return b == null ? "" : bank(b); }
		case "xlb/Bank/Edit": return bankEdit(r);
		case "xlb/pay/getsecret": return Json.o("PartnerKey", paySecrets[0], "AppSecret", paySecrets[1], "PaySignKey", paySecrets[2]);
		case "xlb/pay/orderadd": return orderAdd(r);
		case "xlb/pay/notify": return payNotify(r);
		case "xlb/Task/GetTask": return tasks(r);
		case "xlb/Task/GetFlower": return taskFlower(r);
		case "xlb/Award/Share": db.add("award_share", "uid", r.s("uid"), "type", r.s("type")); return ok();
		case "xlb/System/Info": return systemInfo(r);
		case "xlb/System/GetDomainInfo": return domainInfo(r);
		case "xlb/system/getOpenfireIp": return Json.o("server_ip", r.base.replaceAll("^http://|:\\d+/$|/$", ""));
		case "xlb/Feedback/add": db.add("feedback", "uid", r.s("uid"), "content", r.s("content"), "model", r.s("model")); return ok();
		case "xlb/Error/Index": db.add(r.has("model") ? "alarm" : "report", "uid", r.s("uid"), "to_uid", r.s("to_uid"), "from_way", r.s("from_way"),
				"type", r.s("type"), "related_id", r.s("related_id"), "content", r.s("content")); return ok();
		default: return null;
		}
	}

	static Map<String, Object> ok() {
		return Json.o("result", 1);
	}

	// ---- account and session

	private Object sendCaptcha(Req r) throws Fail {
		String phone = r.s("phone"), type = r.has("type") ? r.s("type") : "1";
		if (!phone.matches("\\d{5,15}")) {
			throw new Fail(-4);
		}
		boolean known = db.one("user", "phone", phone) != null;
		if ("1".equals(type) && known) {
			throw new Fail(-13);
		}
		if ("2".equals(type) && !known) {
			throw new Fail(-2);
		}
		db.remove("sms", "phone", phone, "type", type);
		String code = String.valueOf(100000 + rnd.nextInt(900000));
		db.add("sms", "phone", phone, "type", type, "code", code);
		// The code is only printed to the server's console; no text message is sent to the phone.
		System.out.println("SMS to " + phone + " (type " + type + "): " + code);
		return ok();
	}

	private void checkCode(String phone, String type, String code) throws Fail {
		Map<String, Object> sms = type == null ? db.one("sms", "phone", phone, "code", code) : db.one("sms", "phone", phone, "type", type);
		if (sms == null || code.isEmpty() || !code.equals(Store.s(sms, "code"))) {
			throw new Fail(-20);
		}
	}

	private Object register(Req r, boolean abroad) throws Fail {
		String phone = r.s("phone");
		if (db.one("user", "phone", phone) != null) {
			throw new Fail(-13);
		}
		checkCode(phone, "1", r.s("validate_code"));
		if (r.has("platform_id") && !"0".equals(r.s("platform_id")) && db.all("user", "platform_id", r.s("platform_id")).size() >= DEVICE_LIMIT) {
			throw new Fail(-22);
		}
		if (r.s("password").isEmpty()) {
			throw new Fail(-4);
		}
		db.remove("sms", "phone", phone, "type", "1");
		String uid = db.next();
		Map<String, Object> u = db.add("user", "uid", uid, "phone", phone, "password", r.s("password"), "platform_id", r.s("platform_id"),
				"reg_from", r.s("reg_from"), "lat", r.s("lat"), "lng", r.s("lng"), "device_token", r.s("device_token"), "nickname", "",
				"sex", abroad ? r.i("sex") : 1, "birthday", r.s("birthday"), "region", r.s("region"), "avatar", r.s("head_url"),
				"beans", 0L, "integral", 0L, "is_auth", 0, "album", Area.<String>list(), "active_time", System.currentTimeMillis(),
				"hx_id", "xl" + uid, "hx_password", hex(8), "opt_msg", 1, "opt_sayhi", 1, "opt_act", 1, "opt_focus", 0, "opt_gift", 1);
		if (abroad) {
			u.put("nickname", r.s("nickname"));
			if (r.has("open_id")) {
				db.add("binding", "from", r.s("reg_from"), "open_id", r.s("open_id"), "uid", uid);
			}
		}
		u.put("usertoken", Media.md5((uid + ":" + r.s("password")).getBytes(), true));
		srv.registerIm(Store.s(u, "hx_id"), Store.s(u, "hx_password"));
		return Json.o("result", Json.o("uid", uid));
	}

	private Object login(Req r) throws Fail {
		Map<String, Object> u = db.one("user", "phone", r.s("phone"));
		if (u == null) {
			throw new Fail(-2);
		}
		if (!Store.s(u, "password").equals(r.s("password"))) {
			throw new Fail(-3);
		}
		if (r.has("platform_id")) {
			u.put("platform_id", r.s("platform_id"));
		}
		session(u);
		return userJson(u);
	}

	/** A new session replaces the old one: requests still carrying the old sessid get -19. */
	void session(Map<String, Object> u) {
		String sessid = hex(16);
		u.put("sessid", sessid);
		StringBuilder cc = new StringBuilder();
		String alphabet = "0123456789abcdefghijklmnopqrstuvwxyz";
		for (int i = 0; i < 36; i++) {
			cc.append(alphabet.charAt(i)).append(String.format("%02d", rnd.nextInt(100)));
		}
		for (int i = 0; i < 36; i++) {
			cc.append(alphabet.charAt(i)).append(rnd.nextInt(10));
		}
		u.put("checkcode", cc.toString());
		db.add("session", "sessid", sessid, "uid", Store.s(u, "uid"));
	}

	/** USER: the reply of the login-type calls. */
	Map<String, Object> userJson(Map<String, Object> u) {
		String uid = Store.s(u, "uid");
		List<String> blacks = list(), muted = list();
		for (Map<String, Object> b : db.all("black", "uid", uid)) {
			blacks.add(Store.s(b, "to_uid"));
		}
		for (Map<String, Object> m : db.all("group_mute", "uid", uid)) {
			muted.add(Store.s(m, "group_id"));
		}
		Map<String, Object> j = person(u);
		j.putAll(Json.o("background_img", Store.s(u, "background_img"), "career", Store.s(u, "career"), "region", Store.s(u, "region"),
				"signature", Store.s(u, "signature"), "hobby", Store.s(u, "hobby"), "label", Store.s(u, "label"),
				"file_name", Store.s(u, "auth_file"), "gift", Store.l(u, "opt_gift"), "integral", Store.l(u, "integral"),
				"msg", db.all("sayhi", "to_uid", uid, "is_read", 0).size(), "shareCnt", db.all("award_share", "uid", uid).size(), "vipArr", "",
				"ganging_time", db.all("flash", "uid", uid).size(), "system", Store.l(u, "opt_msg"), "beans", Store.l(u, "beans"), "rmb", Store.l(u, "beans"),
				"hx_password", Store.s(u, "hx_password"), "usertoken", Store.s(u, "usertoken"), "sessid", Store.s(u, "sessid"),
				"checkcode", Store.s(u, "checkcode"), "album", u.get("album"), "black_list", blacks, "close_notice_group", muted));
		return j;
	}

	private Object logPBinding(Req r) throws Fail {
		Map<String, Object> b = db.one("binding", "from", r.s("from"), "open_id", r.s("open_id"));
		if (b != null) {
			Map<String, Object> u = user(Store.s(b, "uid"));
			session(u);
			return Json.o("status", "2", "result", userJson(u));
		}
		if (r.has("phone")) {
			Map<String, Object> u = db.one("user", "phone", r.s("phone"));
			if (u != null && Store.s(u, "password").equals(r.s("password"))) {
				db.add("binding", "from", r.s("from"), "open_id", r.s("open_id"), "auth_id", r.s("auth_id"), "uid", Store.s(u, "uid"));
				session(u);
				return Json.o("status", "3", "result", userJson(u));
			}
			if (u != null) {
				throw new Fail(-3);
			}
		}
		return Json.o("status", "0");
	}

	private Object bindingLogin(Req r) throws Fail {
		Map<String, Object> u = r.has("uid") ? user(r.s("uid")) : db.one("user", "phone", r.s("phone"));
		if (u == null) {
			throw new Fail(-2);
		}
		if (!r.has("uid") && !Store.s(u, "password").equals(r.s("password"))) {
			throw new Fail(-3);
		}
		db.remove("binding", "from", r.s("from"), "open_id", r.s("open_id"));
		db.add("binding", "from", r.s("from"), "open_id", r.s("open_id"), "auth_id", r.s("auth_id"), "uid", Store.s(u, "uid"));
		if (r.has("device_token")) {
			u.put("device_token", r.s("device_token"));
		}
		session(u);
		return userJson(u);
	}

	private Object isBinding(Req r) {
		Map<String, Object> b = db.one("binding", "from", r.s("from"), "open_id", r.s("open_id"));
		Map<String, Object> u = b == null ? null : user(Store.s(b, "uid"));
		return Json.o("register", u != null ? 1 : 0, "binding", u != null ? 1 : 0, "phone", Store.s(u, "phone"), "uid", Store.s(u, "uid"), "avatar", Store.s(u, "avatar"));
	}

	private Object modifyPassword(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		if (!Store.s(u, "password").equals(r.s("old_password"))) {
			throw new Fail(-3);
		}
		if (r.s("new_password").isEmpty()) {
			throw new Fail(-4);
		}
		u.put("password", r.s("new_password"));
		u.put("usertoken", Media.md5((Store.s(u, "uid") + ":" + r.s("new_password")).getBytes(), true));
		return Json.o("password", u.get("usertoken"));
	}

	private Object retrievePassword(Req r) throws Fail {
		Map<String, Object> u = db.one("user", "phone", r.s("phone"));
		if (u == null) {
			throw new Fail(-2);
		}
		checkCode(r.s("phone"), "2", r.s("validate_code"));
		db.remove("sms", "phone", r.s("phone"), "type", "2");
		u.put("password", r.s("password"));
		u.put("usertoken", Media.md5((Store.s(u, "uid") + ":" + r.s("password")).getBytes(), true));
		return ok();
	}

	// ---- profile

	private Map<String, Object> counters(Map<String, Object> u) {
		String uid = Store.s(u, "uid");
		return Json.o("shoot_num", db.all("dynamic", "uid", uid).size(), "fans_num", db.all("follow", "to_uid", uid).size(),
				"focus_num", db.all("follow", "uid", uid).size(), "act_launch_num", db.all("act", "uid", uid).size(),
				"act_part_num", db.all("act_part", "uid", uid, "is_pass", 1).size(), "act_sign_num", db.all("act_part", "uid", uid).size(),
				"act_favorite_num", db.all("act_fav", "uid", uid).size(), "address", Store.s(u, "address"), "career", Store.s(u, "career"),
				"integral", Store.l(u, "integral"), "beans", Store.l(u, "beans"), "msg", db.all("sayhi", "to_uid", uid, "is_read", 0).size(),
				"gift", Store.l(u, "opt_gift"), "usertoken", Store.s(u, "usertoken"));
	}

	private Object myInfo(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		Map<String, Object> j = person(u);
		j.putAll(counters(u));
		j.putAll(Json.o("is_perfect", Store.s(u, "nickname").isEmpty() || Store.s(u, "birthday").isEmpty() ? "0" : "1",
				"share_download_url", r.base + "h5/download/index.html", "share_download_icon", "",
				"is_msg_notice", Store.l(u, "opt_msg"), "is_sayhi_notice", Store.l(u, "opt_sayhi"),
				"is_auto_focus", Store.l(u, "opt_focus"), "is_act_notice", Store.l(u, "opt_act")));
		return j;
	}

	private Object otherInfo(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		String uid = Store.s(u, "uid"), me = r.s("my_uid");
		Map<String, Object> viewer = user(me);
		if (viewer != null && !me.equals(uid)) {
			db.remove("visit", "uid", me, "to_uid", uid);
			db.add("visit", "uid", me, "to_uid", uid, "seen", 0);
			push(uid, 3, viewer);
		}
		double lat = viewer != null && Store.d(viewer, "lat") != 0 ? Store.d(viewer, "lat") : r.d("lat");
		double lng = viewer != null && Store.d(viewer, "lat") != 0 ? Store.d(viewer, "lng") : r.d("lng");
		List<Object> visitors = list(), shoots = list();
		for (Map<String, Object> v : Store.slice(db.all("visit", "to_uid", uid), 0, 8)) {
			Map<String, Object> vu = user(Store.s(v, "uid"));
			visitors.add(Json.o("uid", Store.s(vu, "uid"), "avatar", Store.s(vu, "avatar"), "nickname", Store.s(vu, "nickname"), "sex", Store.l(vu, "sex")));
		}
		for (Map<String, Object> d : db.all("dynamic", "uid", uid)) {
			for (String f : Store.s(d, "file_name").split(",")) {
				if (!f.isEmpty() && shoots.size() < 4) {
					shoots.add(Json.o("file_type", Store.l(d, "type"), "fname", f));
				}
			}
		}
		Map<String, Object> j = person(u);
		j.putAll(counters(u));
		j.putAll(Json.o("distance", Store.d(u, "lat") == 0 ? "" : distanceText(metres(u, lat, lng)), "focus_status", focusStatus(me, uid),
				"is_black", blocked(me, uid) ? 1 : 0, "visitor", visitors, "shoot_info", shoots));
		return j;
	}

	private Object upUserInfo(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		for (String k : new String[] { "nickname", "birthday", "career", "sex" }) {
			if (r.p.containsKey(k)) {
				u.put(k, r.s(k));
			}
		}
		return Json.o("avatar", Store.s(u, "avatar"), "birthday", Store.s(u, "birthday"), "career", Store.s(u, "career"), "sex", Store.l(u, "sex"));
	}

	private Object upCoordinate(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		u.put("lat", r.s("lat"));
		u.put("lng", r.s("lng"));
		u.put("address", r.s("address"));
		u.put("active_time", System.currentTimeMillis());
		return ok();
	}

	private Object upOnline(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		u.put("online", r.i("online"));
		u.put("active_time", System.currentTimeMillis());
		String uid = Store.s(u, "uid");
		Map<String, Object> j = Json.o("is_modisessid", Store.s(u, "sessid").isEmpty() ? 1 : 0,
				"video", Json.o("is_auth", Store.l(u, "is_auth"), "file_name", Store.s(u, "auth_file")), "level", level(u),
				"ganging_time", db.all("flash", "uid", uid, "day", today()).size(), "ganging_limit", Feed.FLASH_PER_DAY,
				"ganging_type", level(u) > 0 || Store.l(u, "is_auth") == 1 ? 0 : 1); // 0: may see local flash dates
		if (r.i("online") == 1 && db.one("task_claim", "uid", uid, "task_id", "2", "day", today()) == null) {
			j.put("task", Json.o("flower_num", LOGIN_TASK_BEANS, "status", loginDays(uid) + 1, "type", 2, "news_ids", newsIds(uid)));
		}
		return j;
	}

	static String today() {
		return Store.fmt(System.currentTimeMillis()).substring(0, 10);
	}

	/** Consecutive days (up to yesterday) on which the login task was claimed. */
	private int loginDays(String uid) {
		int n = 0;
		long day = System.currentTimeMillis() - 86400000L;
		while (db.one("task_claim", "uid", uid, "task_id", "2", "day", Store.fmt(day).substring(0, 10)) != null) {
			n++;
			day -= 86400000L;
		}
		return n;
	}

	private List<Object> newsIds(String uid) {
		List<Object> ids = list();
		for (Map<String, Object> n : db.all("news")) {
			if (db.one("task_claim", "uid", uid, "task_id", "1", "news_id", Store.s(n, "news_id")) == null) {
				ids.add(Store.s(n, "news_id"));
			}
		}
		return ids;
	}

	private Object labels(Req r) {
		boolean female = r.i("sex") == 0;
		return java.util.Arrays.asList(
				Json.o("title", "性格", "content", java.util.Arrays.asList(female ? new String[] { "温柔", "可爱", "文艺", "独立" } : new String[] { "幽默", "稳重", "阳光", "靠谱" })),
				Json.o("title", "爱好", "content", java.util.Arrays.asList("旅行", "电影", "美食", "音乐", "摄影")),
				Json.o("title", "运动", "content", java.util.Arrays.asList("跑步", "游泳", "健身", "羽毛球")));
	}

	private Object banners(Req r) {
		if (srv.media.get(Media.OTHER + "banner1.jpg") == null) {
			srv.media.put(Media.OTHER + "banner1.jpg", srv.media.cover());
		}
		List<Object> out = list();
		List<Map<String, Object>> news = db.all("news");
		for (Map<String, Object> n : news) {
			out.add(Json.o("title", Store.s(n, "news_id"), "image", r.base + Media.OTHER + "banner1.jpg", "type", 1,
					"url", r.base + "h5/share/" + Store.s(n, "news_id") + ".html", "share_url", r.base + "h5/share/" + Store.s(n, "news_id") + ".html",
					"share_text", Store.s(n, "share_title")));
		}
		return out;
	}

	/** Avatar, background or album upload: the file is stored in the user's tree and its name answered. */
	private Object upImage(Req r, String dir, String field) throws Fail {
		Map<String, Object> u = need(r, "uid");
		if (r.files.isEmpty()) {
			throw new Fail(-5);
		}
		String uid = Store.s(u, "uid"), name = field.charAt(0) + db.next();
		srv.media.put(Media.userPath(dir, uid, name + ".jpg"), r.files.get(0));
		if ("album".equals(field)) {
			@SuppressWarnings("unchecked")
			List<String> album = (List<String>) u.get("album");
			album.add(name);
			return Json.o("result", 1, "data", java.util.Collections.singletonList(name));
		}
		u.put(field, name);
		return Json.o("result", 1, "data", Json.o(field, name));
	}

	private Object albumDelete(Req r) throws Fail {
		@SuppressWarnings("unchecked")
		List<String> album = (List<String>) need(r, "uid").get("album");
		return album.remove(r.s("filename")) ? "success" : "fail";
	}

	// ---- video auth

	private Object authAdd(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		if (Store.l(u, "is_auth") == 1) {
			throw new Fail(-18);
		}
		if (r.files.isEmpty()) {
			throw new Fail(-5);
		}
		String uid = Store.s(u, "uid"), name = "auth" + db.next();
		srv.media.put(Media.userPath(Media.DYNAMIC, uid, name + ".mp4"), r.files.get(0));
		srv.media.put(Media.userPath(Media.DYNAMIC, uid, name + ".jpg"), srv.media.cover());
		u.putAll(Json.o("is_auth", 2, "auth_file", name, "auth_time", db.stamp(), "auth_op_time", "", "video_time", r.s("video_time")));
		return ok();
	}

	private Object authInfo(Map<String, Object> u) {
		return Json.o("is_auth", Store.l(u, "is_auth"), "file_name", Store.s(u, "auth_file"), "send_time", Store.s(u, "auth_time"),
				"operating_time", Store.s(u, "auth_op_time"));
	}

	/** The reviewer's verdict on a pending video (pass=1 passes, else rejects); no screen of the app calls it. */
	private Object authReview(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		if (Store.l(u, "is_auth") != 2) {
			throw new Fail(-4);
		}
		u.put("is_auth", r.i("pass") == 1 ? 1 : 3);
		u.put("auth_op_time", db.stamp());
		return authInfo(u);
	}

	// ---- follows, fans, visitors, blacklist

	private Map<String, Object> relationRow(Map<String, Object> rel, String other, String me) {
		Map<String, Object> u = user(Store.s(rel, other));
		Map<String, Object> j = person(u);
		j.putAll(Json.o("create_time", Store.s(rel, "create_time"), "time", Store.s(rel, "create_time"),
				"each_fav", focusStatus(me, Store.s(u, "uid")) == 2 ? 1 : 0, "fav", follows(me, Store.s(u, "uid")) ? 1 : 0));
		return j;
	}

	private Object friends(Req r) {
		String me = r.s("uid");
		List<Map<String, Object>> mutual = list();
		for (Map<String, Object> f : db.all("follow", "uid", me)) {
			if (follows(Store.s(f, "to_uid"), me)) {
				mutual.add(f);
			}
		}
		List<Object> out = list();
		for (Map<String, Object> f : r.has("number") ? Store.after(mutual, "create_time", r.s("lastone_time"), r.i("number")) : mutual) {
			out.add(relationRow(f, "to_uid", me));
		}
		Map<String, Object> j = Json.o("list", out, "count", mutual.size());
		if (r.s("lastone_time").isEmpty()) {
			j.putAll(((Groups) srv.areas[2]).myGroups(me));
		}
		return j;
	}

	private Object isFocus(Req r) throws Fail {
		Map<String, Object> u = need(r, "to_uid");
		return Json.o("nickname", Store.s(u, "nickname"), "avatar", Store.s(u, "avatar"), "is_auth", Store.l(u, "is_auth"),
				"level", level(u), "isFav", follows(r.s("uid"), r.s("to_uid")) ? 1 : 0, "hx_id", Store.s(u, "hx_id"));
	}

	private Object blackList(Req r) {
		List<Object> out = list();
		for (Map<String, Object> b : db.all("black", "uid", r.s("uid"))) {
			out.add(relationRow(b, "to_uid", r.s("uid")));
		}
		return Json.o("list", out);
	}

	private Object black(Req r, boolean add) throws Fail {
		String me = need(r, "uid").get("uid").toString(), other = need(r, "to_uid").get("uid").toString();
		db.remove("black", "uid", me, "to_uid", other);
		if (add) {
			db.add("black", "uid", me, "to_uid", other);
			db.remove("follow", "uid", me, "to_uid", other);
		}
		return ok();
	}

	private Object focus(Req r, boolean add) throws Fail {
		String me = need(r, "uid").get("uid").toString();
		Map<String, Object> other = need(r, "to_uid");
		String to = Store.s(other, "uid");
		if (add && !follows(me, to) && !me.equals(to)) {
			if (blocked(to, me)) {
				throw new Fail(-1);
			}
			db.add("follow", "uid", me, "to_uid", to, "seen", 0);
			if (Store.l(other, "opt_focus") == 1 && !follows(to, me)) {
				db.add("follow", "uid", to, "to_uid", me, "seen", 0);
			}
		} else if (!add) {
			db.remove("follow", "uid", me, "to_uid", to);
		}
		return Json.o("focus_status", focusStatus(me, to), "is_black", blocked(me, to) ? 1 : 0, "fans_num", db.all("follow", "to_uid", to).size());
	}

	private Object focusList(Req r) {
		List<Object> out = list();
		for (Map<String, Object> f : Store.after(db.all("follow", "uid", r.s("uid")), "create_time", r.s("lastone_time"), r.i("number"))) {
			out.add(relationRow(f, "to_uid", r.s("uid")));
		}
		return Json.o("list", out);
	}

	private Object fansList(Req r) {
		String me = r.s("uid");
		List<Object> fresh = list(), all = list();
		for (Map<String, Object> f : Store.after(db.all("follow", "to_uid", me), "create_time", r.s("lastone_time"), r.i("number"))) {
			Map<String, Object> row = relationRow(f, "uid", me);
			if (Store.l(f, "seen") == 0) {
				fresh.add(row);
				f.put("seen", 1);
			}
			all.add(row);
		}
		return Json.o("list", fresh, "fans_list", all);
	}

	private Object visitors(Req r) throws Fail {
		Map<String, Object> me = need(r, "uid");
		List<Object> out = list();
		for (Map<String, Object> v : db.all("visit", "to_uid", Store.s(me, "uid"))) {
			Map<String, Object> u = user(Store.s(v, "uid"));
			Map<String, Object> row = person(u);
			row.putAll(Json.o("lats_dynamic", lastDynamic(Store.s(u, "uid")), "visit_time", Store.s(v, "create_time"),
					"distance", Store.d(u, "lat") == 0 || Store.d(me, "lat") == 0 ? "" : distanceText(metres(u, Store.d(me, "lat"), Store.d(me, "lng")))));
			out.add(row);
			v.put("seen", 1);
		}
		return Json.o("list", out);
	}

	// ---- points, beans, tasks, payment

	private Object spendPoints(Req r, int yuan, boolean recharge) throws Fail {
		Map<String, Object> u = need(r, "uid");
		if (recharge && Store.l(u, "is_auth") != 1) {
			throw new Fail(-17);
		}
		long cost = (long) yuan * POINTS_PER_YUAN;
		if (yuan <= 0) {
			throw new Fail(-4);
		}
		if (Store.l(u, "integral") < cost) {
			throw new Fail(-15);
		}
		u.put("integral", Store.l(u, "integral") - cost);
		db.add("ledger", "uid", Store.s(u, "uid"), "kind", recharge ? "tel" : "cash", "amount", yuan, "points", -cost,
				"target", recharge ? r.s("tel") : r.s("account_ali"), "real_name", r.s("real_name"));
		return Json.o("score", Store.l(u, "integral"));
	}

	private Object exchange(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		long beans = r.i("bean_num"), cost = beans * POINTS_PER_BEAN;
		if (beans <= 0) {
			throw new Fail(-4);
		}
		if (Store.l(u, "integral") < cost) {
			throw new Fail(-15);
		}
		u.put("integral", Store.l(u, "integral") - cost);
		beans(u, beans);
		db.add("ledger", "uid", Store.s(u, "uid"), "kind", "exchange", "beans", beans, "points", -cost);
		return Json.o("integral", Store.l(u, "integral"), "beans", Store.l(u, "beans"));
	}

	private Object shareFlower(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		String uid = Store.s(u, "uid");
		if (db.one("task_claim", "uid", uid, "task_id", "share", "day", today()) != null) {
			return Json.o("share", 0);
		}
		db.add("task_claim", "uid", uid, "task_id", "share", "day", today());
		beans(u, SHARE_BEANS);
		return Json.o("share", SHARE_BEANS);
	}

	private Map<String, Object> bank(Map<String, Object> b) {
		return Json.o("bank_id", Store.l(b, "bank_id"), "card", Store.s(b, "card"), "username", Store.s(b, "username"), "phone", Store.s(b, "phone"),
				"id_card_num", Store.s(b, "id_card_num"));
	}

	private Object bankEdit(Req r) throws Fail {
		need(r, "uid");
		db.remove("bank", "uid", r.s("uid"));
		return bank(db.add("bank", "uid", r.s("uid"), "bank_id", r.s("bank_id"), "card", r.s("card"), "username", r.s("username"),
				"phone", r.s("phone"), "id_card_num", r.s("id_card_num")));
	}

	private Object orderAdd(Req r) throws Fail {
		need(r, "uid");
		if (r.s("out_trade_no").isEmpty() || r.i("flower_num") <= 0) {
			throw new Fail(-4);
		}
		db.remove("order", "out_trade_no", r.s("out_trade_no"), "paid", 0);
		db.add("order", "out_trade_no", r.s("out_trade_no"), "uid", r.s("uid"), "flower_num", r.i("flower_num"), "fee", r.s("fee"),
				"total_fee", r.s("total_fee"), "prepayid", r.s("prepayid"), "traceid", r.s("traceid"), "paid", 0);
		return ok();
	}

	/** The payment provider's confirmation: credits an unpaid order's beans once. */
	private Object payNotify(Req r) throws Fail {
		Map<String, Object> o = db.one("order", "out_trade_no", r.s("out_trade_no"));
		if (o == null) {
			throw new Fail(-4);
		}
		if (Store.l(o, "paid") == 0) {
			o.put("paid", 1);
			Map<String, Object> u = user(Store.s(o, "uid"));
			beans(u, Store.l(o, "flower_num"));
			// BuyFlowersActivity: every 10 yuan recharged (total_fee in fen) gives a month of VIP, from now or the running VIP's end
			int months = (int) (Store.d(o, "total_fee") / 1000);
			if (months > 0) {
				java.util.Calendar end = java.util.Calendar.getInstance();
				end.setTimeInMillis(Math.max(System.currentTimeMillis(), Store.parse(Store.s(u, "vip_expire"))));
				end.add(java.util.Calendar.MONTH, months);
				u.put("vip_expire", Store.fmt(end.getTimeInMillis()));
			}
		}
		return "success";
	}

	private Object tasks(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		String uid = Store.s(u, "uid");
		if (srv.media.get(Media.OTHER + "share_icon.jpg") == null) {
			srv.media.put(Media.OTHER + "share_icon.jpg", srv.media.cover());
		}
		List<Object> share = list();
		for (Map<String, Object> n : db.all("news")) {
			String id = Store.s(n, "news_id");
			share.add(Json.o("share_title", Store.s(n, "share_title"), "share_content", Store.s(n, "share_content"),
					"share_link", r.base + "h5/share/" + id + ".html", "flower_num", Store.l(n, "flower_num"),
					"status", db.one("task_claim", "uid", uid, "task_id", "1", "news_id", id) != null ? 1 : 0,
					"share_pic", r.base + Media.OTHER + "share_icon.jpg", "news_id", id, "share_icon", r.base + Media.OTHER + "share_icon.jpg"));
		}
		boolean claimed = db.one("task_claim", "uid", uid, "task_id", "2", "day", today()) != null;
		return Json.o("share", share, "login", Json.o("flower_num", LOGIN_TASK_BEANS, "status", loginDays(uid) + (claimed ? 1 : 0), "task_name", "每日登录"));
	}

	private Object taskFlower(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		String uid = Store.s(u, "uid"), task = r.s("task_id");
		long beans;
		if ("2".equals(task)) {
			if (db.one("task_claim", "uid", uid, "task_id", "2", "day", today()) != null) {
				throw new Fail(-1);
			}
			db.add("task_claim", "uid", uid, "task_id", "2", "day", today());
			beans = LOGIN_TASK_BEANS;
		} else if ("1".equals(task)) {
			Map<String, Object> n = db.one("news", "news_id", r.s("news_id"));
			if (n == null) {
				throw new Fail(-4);
			}
			if (db.one("task_claim", "uid", uid, "task_id", "1", "news_id", r.s("news_id")) != null) {
				throw new Fail(-1);
			}
			db.add("task_claim", "uid", uid, "task_id", "1", "news_id", r.s("news_id"));
			beans = Store.l(n, "flower_num");
		} else {
			throw new Fail(-4);
		}
		beans(u, beans);
		return Json.o("beans", Store.l(u, "beans"), "flower_num", beans);
	}

	// ---- system

	private Object systemInfo(Req r) {
		for (String img : new String[] { "start_1.jpg", "start_2.jpg" }) {
			if (srv.media.get(Media.OTHER + img) == null) {
				srv.media.put(Media.OTHER + img, srv.media.cover());
			}
		}
		int code = r.i("versionCode");
		return Json.o("version", LATEST_VERSION, "version_code", LATEST_CODE, "url", r.base + "h5/download/xunle.apk", "update_desc", UPDATE_DESC,
				"type", code >= LATEST_CODE ? 0 : code < MIN_CODE ? 2 : 1, "start_img_1", r.base + Media.OTHER + "start_1.jpg",
				"start_img_2", r.base + Media.OTHER + "start_2.jpg", "systime", System.currentTimeMillis() / 1000);
	}

	private Object domainInfo(Req r) {
		String host = r.base.substring(0, r.base.length() - 1);
		return Json.o("upload_domain_name", host, "down_domain_name", host, "shoot_img_path", Media.PHOTO, "shoot_video_path", Media.SHOOT_VIDEO,
				"domain_init", "media/", "user_avatar_path", Media.AVATAR, "chat_img_path", Media.CHAT_IMG, "chat_video_path", Media.CHAT_VIDEO,
				"chat_audio_path", Media.CHAT_AUDIO, "background_img_path", Media.BACKGROUND);
	}
}
