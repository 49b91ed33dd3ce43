// Stand-in for the app's backend (the hosts of core.api.ApiEndpoints); see StubServer and the README.
package stubserver;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * Part of the stand-in backend: nearby people and videos, chat flowers and media, the say-hi box,
 * dynamics (posts, praises, comments, notices) and flash dates.
 */
final class Feed extends Area {

	static final int FLASH_PER_DAY = 3;
	/** Flowers not collected within three days expire. */
	static final long GIFT_LIFE = 2 * 86400000L;
	/** Minutes of the nearby activity filter: 1 just now, 2 an hour, 3 a day, 4 three days. */
	static final long[] ACTIVE_MINUTES = { 0, 30, 60, 1440, 4320 };

	Feed(StubServer srv) {
		super(srv);
	}

	@Override
	Object handle(String path, Req r) throws Fail {
		switch (path) {
		case "xlb/Nearby/nearuser": return nearUser(r);
		case "xlb/Nearby/mapuser": return mapUser(r);
		case "xlb/Find/Index": return findVideos(r);
		case "xlb/System/AddPlay": { Map<String, Object> d = db.one("dynamic", "file_name", r.s("")); if (d != null) d.put("plays", Store.l(d, "plays") + 1); return Accounts.ok(); }
		case "xlb/message/index": return sendFlower(r);
		case "xlb/message/reply": return collectFlowers(r);
		case "xlb/message/beanstatus": return flowerStates(r);
		case "xlb/message/uploadfile": return chatUpload(r);
		case "xlb/message/msgadd": case "xlb/OptChat/Add": db.add("chat_copy", "uid", r.s("uid"), "to_uid", r.s("to_uid"), "content", r.s("content")); return Accounts.ok();
		case "xlb/sayhi/add": return sayHi(r);
		case "xlb/sayhi/list": return sayHiList(r);
		case "xlb/sayhi/IsSayHi": for (Map<String, Object> s : db.all("sayhi", "uid", r.s("uid"), "to_uid", r.s("to_uid"))) s.putAll(Json.o("is_read", 1, "replied", r.i("is_reply"))); return Accounts.ok();
		case "xlb/sayhi/del": db.remove("sayhi", "uid", r.s("uid"), "to_uid", r.s("to_uid"), "type", r.s("type")); return Accounts.ok();
		case "xlb/sayhi/delall": db.remove("sayhi", "to_uid", r.s("to_uid")); return Accounts.ok();
		case "xlb/sayhi/ignore": for (Map<String, Object> s : db.all("sayhi", "to_uid", r.s("uid"))) s.put("is_read", 1); return Accounts.ok();
		case "xlb/shoot/circle": case "xlb/shoot/my": case "xlb/shoot/other": case "xlb/shoot/nearby": return timeline(path.substring(10), r);
		case "xlb/shoot/detail": { Map<String, Object> d = db.one("dynamic", "id", r.s("did")); if (d == null) throw new Fail(-1); return Json.o("dynamic", dynamic(d, false)); }
		case "xlb/shoot/Del": return deleteDynamic(r);
		case "xlb/praise/add": case "xlb/praise/cancel": return praise(r, path.endsWith("add"));
		case "xlb/comment/add": return comment(r);
		case "xlb/comment/delete": return deleteComment(r);
		case "xlb/shoot/mycomment": return Store.slice(replies(r.s("uid"), false), r.i("start"), r.i("number"));
		case "xlb/friendRing/commentinfo": return replies(r.s("uid"), true);
		case "xlb/message/notice": return notice(r);
		case "xlb/friendRing/IgnoreComment": for (Map<String, Object> n : db.all("ring_notice", "to_uid", r.s("my_uid"))) n.put("is_read", 1); return Accounts.ok();
		case "xlb/dynamic/add": return addDynamic(r);
		case "xlb/Ganging/list": return gangingList(r);
		case "xlb/Ganging/add": return gangingAdd(r);
		case "xlb/ganging/list": return flashList(r);
		case "xlb/ganging/add": return flashAdd(r);
		default: return null;
		}
	}

	// ---- nearby

	private Map<String, Object> nbPerson(Map<String, Object> u, double lat, double lng) {
		double m = metres(u, lat, lng);
		Map<String, Object> j = person(u);
		j.putAll(Json.o("distance", String.valueOf(Math.round(m)), "distance_str", distanceText(m), "lat", Store.s(u, "lat"), "lng", Store.s(u, "lng")));
		return j;
	}

	/** Users with a finished profile (is_perfect) and a position, active within the filter's window, of the sex asked (2 = all), not blocked either way. */
	private List<Map<String, Object>> located(String me, int sex, int status) {
		long since = System.currentTimeMillis() - ACTIVE_MINUTES[Math.max(1, Math.min(4, status))] * 60000L;
		List<Map<String, Object>> out = list();
		for (Map<String, Object> u : db.all("user")) {
			String uid = Store.s(u, "uid");
			if (Store.s(u, "nickname").isEmpty() || Store.s(u, "birthday").isEmpty()
					|| Store.d(u, "lat") == 0 && Store.d(u, "lng") == 0 || uid.equals(me) || (sex == 0 || sex == 1) && Store.l(u, "sex") != sex
					|| Store.l(u, "active_time") < since || blocked(me, uid) || blocked(uid, me)) {
				continue;
			}
			out.add(u);
		}
		return out;
	}

	private Object nearUser(Req r) {
		final double lat = r.d("lat"), lng = r.d("lng");
		List<Map<String, Object>> users = located(r.s("uid"), r.has("sex") ? r.i("sex") : 2, r.has("status") ? r.i("status") : 1);
		List<String> exclude = java.util.Arrays.asList(r.s("excludeuid").split(","));
		int excluded = 0;
		for (int i = users.size() - 1; i >= 0; i--) {
			if (exclude.contains(Store.s(users.get(i), "uid"))) {
				users.remove(i);
				excluded++;
			}
		}
		users.sort(new java.util.Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(metres(a, lat, lng), metres(b, lat, lng));
			}
		});
		List<Object> out = list();
		for (Map<String, Object> u : Store.slice(users, r.i("cursor") - excluded, 20)) {
			out.add(nbPerson(u, lat, lng));
		}
		return Json.o("list", out);
	}

	private Object mapUser(Req r) {
		double midLat = (r.d("maxlat") + r.d("minlat")) / 2, midLng = (r.d("maxlng") + r.d("minlng")) / 2;
		List<Object> out = list();
		for (Map<String, Object> u : located(r.s("loginuid"), r.has("sex") ? r.i("sex") : 2, r.has("status") ? r.i("status") : 3)) {
			double lat = Store.d(u, "lat"), lng = Store.d(u, "lng");
			if (lat >= r.d("minlat") && lat <= r.d("maxlat") && lng >= r.d("minlng") && lng <= r.d("maxlng")) {
				out.add(nbPerson(u, midLat, midLng));
			}
		}
		return out;
	}

	private Object findVideos(Req r) {
		List<Map<String, Object>> videos = db.all("dynamic", "type", 2);
		List<Object> out = list();
		for (Map<String, Object> d : r.has("did") && !"0".equals(r.s("did")) ? Store.after(videos, "id", r.s("did"), 20) : Store.slice(videos, r.i("offset"), 20)) {
			Map<String, Object> u = user(Store.s(d, "uid"));
			out.add(Json.o("uid", Store.s(d, "uid"), "count", Store.l(d, "plays"), "avatar", Store.s(u, "avatar"), "content", Store.s(d, "content"),
					"did", Store.s(d, "id"), "time", Store.s(d, "create_time"), "focus", db.all("follow", "to_uid", Store.s(d, "uid")).size(),
					"video", Store.s(d, "file_name") + "," + Store.s(d, "video_time")));
		}
		return out;
	}

	// ---- chat: flowers, media, say-hi

	private Object sendFlower(Req r) throws Fail {
		Map<String, Object> from = need(r, "uid"), to = need(r, "to_uid");
		int num = r.i("num");
		if (num <= 0 || from == to) {
			throw new Fail(-4);
		}
		beans(from, -num);
		String date = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
		Map<String, Object> g = db.add("gift", "uid", Store.s(from, "uid"), "to_uid", Store.s(to, "uid"), "num", num, "color", r.s("color"), "status", 0,
				"sent", System.currentTimeMillis());
		String msgid = Store.s(g, "id");
		// The key scheme CryptoUtil.decrypt reads: Base64 of "<msgid>_<from>_<to>_<yyyyMMddHHmmss>".
		String rsa = java.util.Base64.getEncoder().encodeToString((msgid + "_" + Store.s(from, "uid") + "_" + Store.s(to, "uid") + "_" + date)
				.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		return Json.o("beans", Store.l(from, "beans"), "msgid", msgid, "rsa_key", rsa, "is_force_gift", 0);
	}

	private void expire(Map<String, Object> g) {
		if (Store.l(g, "status") == 0 && System.currentTimeMillis() - Store.l(g, "sent") > GIFT_LIFE) {
			g.put("status", 2);
			user(Store.s(g, "uid")).put("beans", Store.l(user(Store.s(g, "uid")), "beans") + Store.l(g, "num"));
		}
	}

	/** Replying collects the partner's pending flowers: their beans move to me, and each gives me a point. */
	private Object collectFlowers(Req r) throws Fail {
		Map<String, Object> me = need(r, "uid");
		long got = 0;
		for (Map<String, Object> g : db.all("gift", "uid", r.s("to_uid"), "to_uid", Store.s(me, "uid"), "status", 0)) {
			expire(g);
			if (Store.l(g, "status") == 0) {
				g.put("status", 1);
				got += Store.l(g, "num");
			}
		}
		beans(me, got);
		me.put("integral", Store.l(me, "integral") + got);
		return Json.o("beans", Store.l(me, "beans"), "integral", Store.l(me, "integral"), "integral_single", got);
	}

	private Object flowerStates(Req r) {
		List<Object> out = list();
		for (String id : Json.items(r.s("cids"))) {
			Map<String, Object> g = db.one("gift", "id", id);
			if (g != null) {
				expire(g);
				out.add(Json.o("id", id, "status", Store.l(g, "status")));
			}
		}
		return out;
	}

	/** Chat media are stored under the MD5 of their content, in the tree of their kind. */
	private Object chatUpload(Req r) throws Fail {
		if (r.files.isEmpty()) {
			throw new Fail(-5);
		}
		byte[] data = r.files.get(0);
		String name = Media.md5(data, false), file = r.fileNames.get(0);
		if (file.endsWith(".amr")) {
			srv.media.put(Media.namePath(Media.CHAT_AUDIO, name + ".amr"), data);
		} else if (file.endsWith(".mp4")) {
			srv.media.put(Media.namePath(Media.CHAT_VIDEO, name + ".mp4"), data);
			srv.media.put(Media.namePath(Media.CHAT_IMG, name + ".jpg"), srv.media.cover());
		} else {
			srv.media.put(Media.namePath(Media.CHAT_IMG, name + ".jpg"), data);
		}
		return Json.o("result", 1, "name", name);
	}

	private Object sayHi(Req r) throws Fail {
		Map<String, Object> from = need(r, "uid");
		Map<String, Object> to = need(r, "to_uid");
		if (blocked(Store.s(to, "uid"), Store.s(from, "uid"))) {
			throw new Fail(-1);
		}
		Map<String, Object> s = db.add("sayhi", "uid", Store.s(from, "uid"), "to_uid", Store.s(to, "uid"), "type", r.i("type"), "is_read", 0, "replied", 0);
		box(Store.s(to, "uid"), "inbox", sayHiRow(s), db.all("sayhi", "to_uid", Store.s(to, "uid"), "is_read", 0).size());
		if (Store.l(to, "opt_sayhi") == 1) {
			push(Store.s(to, "uid"), 2, from);
		}
		return Accounts.ok();
	}

	private Object sayHiList(Req r) {
		List<Object> out = list();
		for (Map<String, Object> s : Store.slice(db.all("sayhi", "to_uid", r.s("uid")), r.i("start"), r.i("number"))) {
			out.add(sayHiRow(s));
		}
		return out;
	}

	private Map<String, Object> sayHiRow(Map<String, Object> s) {
		Map<String, Object> u = user(Store.s(s, "uid"));
		return Json.o("uid", Store.s(s, "uid"), "to_uid", Store.s(s, "to_uid"), "nickname", Store.s(u, "nickname"), "avatar", Store.s(u, "avatar"),
				"hx_id", Store.s(u, "hx_id"), "is_auth", Store.l(u, "is_auth"), "level", level(u), "is_read", Store.l(s, "is_read"),
				"type", Store.l(s, "type"), "create_time", Store.s(s, "create_time"));
	}

	// ---- dynamics

	private Map<String, Object> comment(Map<String, Object> c) {
		Map<String, Object> u = user(Store.s(c, "uid")), to = user(Store.s(c, "to_uid"));
		return Json.o("id", Store.s(c, "id"), "uid", Store.s(c, "uid"), "content", Store.s(c, "content"), "level", level(u),
				"to_uid", Store.s(c, "to_uid"), "is_auth", Store.l(u, "is_auth"), "nickname", Store.s(u, "nickname"), "create_time", Store.s(c, "create_time"),
				"to_nickname", Store.s(to, "nickname"), "avatar", Store.s(u, "avatar"), "did", Store.s(c, "did"), "num", Store.l(c, "num"),
				"color", Store.l(c, "color"), "giftstatus", Store.l(c, "num") > 0 ? 1 : 0);
	}

	/** The post's comments, oldest first; with shown > 0, only the newest that many. */
	private List<Object> comments(String did, int shown) {
		List<Object> out = list();
		List<Map<String, Object>> all = db.all("comment", "did", did);
		for (int i = (shown > 0 ? Math.min(all.size(), shown) : all.size()) - 1; i >= 0; i--) {
			out.add(comment(all.get(i)));
		}
		return out;
	}

	/** TL_DYNAMIC; a timeline row carries its newest COMMENTS_SHOWN comments beside comment_num, the detail all. */
	Map<String, Object> dynamic(Map<String, Object> d, boolean row) {
		String did = Store.s(d, "id");
		Map<String, Object> u = user(Store.s(d, "uid"));
		List<Object> praise = list();
		for (Map<String, Object> p : db.all("praise", "did", did)) {
			Map<String, Object> pu = user(Store.s(p, "uid"));
			praise.add(Json.o("nickname", Store.s(pu, "nickname"), "uid", Store.s(pu, "uid"), "avatar", Store.s(pu, "avatar")));
		}
		long flowers = 0;
		for (Map<String, Object> c : db.all("comment", "did", did)) {
			flowers += Store.l(c, "num");
		}
		return Json.o("did", did, "uid", Store.s(d, "uid"), "content", Store.s(d, "content"), "type", Store.l(d, "type"),
				"file_name", Store.s(d, "file_name"), "img_size", Store.s(d, "img_size"), "send_time", Store.s(d, "create_time"),
				"inputtime", Store.s(d, "create_time"), "create_time", Store.s(d, "create_time"), "location", Store.s(d, "location"),
				"send_from", Store.l(d, "send_from"), "video_time", Store.s(d, "video_time"), "sex", Store.l(u, "sex"), "is_auth", Store.l(u, "is_auth"),
				"nickname", Store.s(u, "nickname"), "avatar", Store.s(u, "avatar"), "level", level(u), "birthday", Store.s(u, "birthday"),
				"gift_num", flowers, "comment_num", db.all("comment", "did", did).size(), "praise_num", praise.size(), "praise", praise,
				"comment", comments(did, row ? COMMENTS_SHOWN : 0));
	}

	/** TL_USERINFO of a user as the viewer sees it; the viewer's own carries the unread comment notices. */
	private Map<String, Object> tlUser(Map<String, Object> u, String viewer) {
		String uid = Store.s(u, "uid");
		Map<String, Object> j = person(u);
		j.putAll(Json.o("background_img", Store.s(u, "background_img"), "career", Store.s(u, "career"), "focus_status", focusStatus(viewer, uid),
				"signature", Store.s(u, "signature"), "city", Store.s(u, "address"), "fav", db.all("follow", "to_uid", uid).size(),
				"hx_password", uid.equals(viewer) ? Store.s(u, "hx_password") : ""));
		if (uid.equals(viewer)) {
			List<Map<String, Object>> unread = db.all("ring_notice", "to_uid", uid, "is_read", 0);
			Map<String, Object> last = unread.isEmpty() ? null : user(Store.s(unread.get(0), "uid"));
			j.put("noread", Json.o("noread_num", unread.size(), "noread_uid", Store.s(last, "uid"), "noread_avatar", Store.s(last, "avatar")));
		}
		return j;
	}

	private Object timeline(String kind, Req r) throws Fail {
		String me = r.s("my_uid").isEmpty() ? r.s("uid") : r.s("my_uid");
		Map<String, Object> owner = "nearby".equals(kind) && user(r.s("uid")) == null ? Json.o("uid", r.s("uid")) : need(r, "uid");
		String uid = Store.s(owner, "uid");
		List<Map<String, Object>> rows = list();
		for (Map<String, Object> d : db.all("dynamic")) {
			String author = Store.s(d, "uid");
			boolean in;
			if ("circle".equals(kind)) {
				in = author.equals(uid) || follows(uid, author);
			} else if ("nearby".equals(kind)) {
				double lat = Store.d(d, "lat") != 0 ? Store.d(d, "lat") : Store.d(user(author), "lat");
				double lng = Store.d(d, "lat") != 0 ? Store.d(d, "lng") : Store.d(user(author), "lng");
				in = lat != 0 && distance(lat, lng, r.d("lat"), r.d("lng")) < 100000;
			} else {
				in = author.equals(uid);
			}
			if (in && !blocked(me, author)) {
				rows.add(d);
			}
		}
		String cursor = "down".equals(r.s("direction")) ? r.s("lastone_time") : "";
		List<Object> out = list();
		for (Map<String, Object> d : Store.after(rows, "id", cursor, 20)) {
			out.add(dynamic(d, true));
		}
		return Json.o("user_info", tlUser(owner, me), "dynamic", out);
	}

	private Object deleteDynamic(Req r) throws Fail {
		Map<String, Object> d = db.one("dynamic", "id", r.s("did"));
		if (d == null || !Store.s(d, "uid").equals(r.s("uid"))) {
			throw new Fail(-1);
		}
		db.remove("dynamic", "id", r.s("did"));
		db.remove("comment", "did", r.s("did"));
		db.remove("praise", "did", r.s("did"));
		db.remove("ring_notice", "did", r.s("did"));
		return Accounts.ok();
	}

	private void notice(String kind, Map<String, Object> from, String toUid, Map<String, Object> d, String content, String refId) {
		if (!Store.s(from, "uid").equals(toUid)) {
			db.add("ring_notice", "kind", kind, "uid", Store.s(from, "uid"), "to_uid", toUid, "did", Store.s(d, "id"), "content", content,
					"ref_id", refId, "is_read", 0);
			push(toUid, 4, from, "did", Store.s(d, "id"));
		}
	}

	private Object praise(Req r, boolean add) throws Fail {
		Map<String, Object> me = need(r, "uid");
		Map<String, Object> d = db.one("dynamic", "id", r.s("did"));
		if (d == null) {
			throw new Fail(-1);
		}
		String uid = Store.s(me, "uid");
		if (add && db.one("praise", "uid", uid, "did", r.s("did")) == null) {
			Map<String, Object> p = db.add("praise", "uid", uid, "did", r.s("did"));
			notice("praise", me, Store.s(d, "uid"), d, "", Store.s(p, "id"));
		} else if (!add) {
			db.remove("praise", "uid", uid, "did", r.s("did"));
			db.remove("ring_notice", "kind", "praise", "uid", uid, "did", r.s("did"));
		}
		return Json.o("praise_num", db.all("praise", "did", r.s("did")).size());
	}

	/** A comment, or a flower (giftid set): its beans move to the post's owner and the giver earns a point each. */
	private Object comment(Req r) throws Fail {
		Map<String, Object> me = need(r, "uid");
		Map<String, Object> d = db.one("dynamic", "id", r.s("did"));
		if (d == null) {
			throw new Fail(-1);
		}
		int num = r.has("giftid") ? Math.max(1, r.i("num")) : 0;
		if (num == 0 && r.s("content").trim().isEmpty()) {
			throw new Fail(-4);
		}
		if (num > 0) {
			beans(me, -num);
			Map<String, Object> owner = user(Store.s(d, "uid"));
			owner.put("beans", Store.l(owner, "beans") + num);
			me.put("integral", Store.l(me, "integral") + num);
		}
		String to = r.has("to_uid") ? r.s("to_uid") : Store.s(d, "uid");
		Map<String, Object> c = db.add("comment", "uid", Store.s(me, "uid"), "did", r.s("did"), "to_uid", to, "cid", r.s("cid"),
				"content", r.s("content"), "num", num, "color", num > 0 ? r.i("color") : 0);
		notice("comment", me, Store.s(d, "uid"), d, r.s("content"), Store.s(c, "id"));
		if (!to.equals(Store.s(d, "uid"))) {
			notice("comment", me, to, d, r.s("content"), Store.s(c, "id"));
		}
		// The screens store integral_single as the sender's bean balance (UserMediator.setUserCounts).
		return Json.o("comment", comments(r.s("did"), 0), "integral_single", Store.l(me, "beans"), "integral", Store.l(me, "integral"), "num", num);
	}

	private Object deleteComment(Req r) throws Fail {
		Map<String, Object> c = db.one("comment", "id", r.s("cid"));
		Map<String, Object> d = db.one("dynamic", "id", r.s("did"));
		if (c == null || !Store.s(c, "uid").equals(r.s("uid")) && !Store.s(d, "uid").equals(r.s("uid"))) {
			throw new Fail(-1);
		}
		db.remove("comment", "id", r.s("cid"));
		db.remove("ring_notice", "kind", "comment", "ref_id", r.s("cid"));
		return Accounts.ok();
	}

	/** RING_REPLY rows: comments and praises on my posts and replies to me (only unread ones when asked). */
	private List<Object> replies(String uid, boolean unreadOnly) {
		List<Object> out = list();
		for (Map<String, Object> n : db.all("ring_notice", "to_uid", uid)) {
			if (unreadOnly && Store.l(n, "is_read") == 1) {
				continue;
			}
			Map<String, Object> u = user(Store.s(n, "uid"));
			Map<String, Object> d = db.one("dynamic", "id", Store.s(n, "did"));
			out.add(Json.o("id", Store.s(n, "id"), "uid", Store.s(n, "uid"), "content", Store.s(n, "content"), "level", level(u),
					"to_uid", uid, "is_auth", Store.l(u, "is_auth"), "nickname", Store.s(u, "nickname"), "create_time", Store.s(n, "create_time"),
					"did", Store.s(n, "did"), "to_nickname", Store.s(user(uid), "nickname"), "avatar", Store.s(u, "avatar"),
					"file_name", Store.s(d, "file_name").split(",")[0]));
		}
		return out;
	}

	private Object notice(Req r) {
		String uid = r.s("uid");
		Map<String, Object> j = Json.o();
		List<Map<String, Object>> unread = db.all("ring_notice", "to_uid", uid, "is_read", 0);
		if (!unread.isEmpty()) {
			Map<String, Object> u = user(Store.s(unread.get(0), "uid"));
			j.put("shoot", Json.o("type", "comment", "uid", Store.s(u, "uid"), "avatar", Store.s(u, "avatar")));
		} else {
			for (Map<String, Object> d : db.all("dynamic")) {
				if (Store.l(d, "id") <= Store.l(Json.o("v", r.s("oldid")), "v")) {
					break;
				}
				if (follows(uid, Store.s(d, "uid"))) {
					Map<String, Object> u = user(Store.s(d, "uid"));
					j.put("shoot", Json.o("type", "dynamic", "uid", Store.s(u, "uid"), "avatar", Store.s(u, "avatar"), "did", Store.s(d, "id")));
					break;
				}
			}
		}
		List<Map<String, Object>> inbox = db.all("sayhi", "to_uid", uid, "is_read", 0);
		j.put("fans_notice", Json.o("num", db.all("follow", "to_uid", uid, "seen", 0).size()));
		j.put("visitor_notice", Json.o("num", db.all("visit", "to_uid", uid, "seen", 0).size()));
		j.put("inbox", Json.o("noread_num", inbox.size(), "lastmsg", inbox.isEmpty() ? "" : Store.s(user(Store.s(inbox.get(0), "uid")), "nickname")
				+ (Store.l(inbox.get(0), "type") == 1 ? " 邀请你视频认证" : " 向你打了招呼")));
		return j;
	}

	private static String size(byte[] img) {
		try {
			BufferedImage b = ImageIO.read(new ByteArrayInputStream(img));
			return b == null ? "" : b.getWidth() + "x" + b.getHeight();
		} catch (Exception e) {
			return "";
		}
	}

	/** A post: images go to the photo tree; a video to the video trees with a cover frame. */
	private Object addDynamic(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		String uid = Store.s(u, "uid"), base = "d" + db.next();
		int type = r.i("type");
		if (type == 2 && r.files.isEmpty() || type != 1 && type != 2) {
			throw new Fail(-4);
		}
		StringBuilder names = new StringBuilder(), sizes = new StringBuilder();
		for (int i = 0; i < r.files.size(); i++) {
			String name = base + "_" + i;
			if (i > 0) {
				names.append(',');
				sizes.append(',');
			}
			names.append(name);
			if (type == 2) {
				srv.media.put(Media.userPath(Media.SHOOT_VIDEO, uid, name + ".mp4"), r.files.get(i));
				srv.media.put(Media.userPath(Media.DYNAMIC, uid, name + ".mp4"), r.files.get(i));
				srv.media.put(Media.userPath(Media.PHOTO, uid, name + ".jpg"), srv.media.cover());
				sizes.append("64x64");
				break;
			}
			srv.media.put(Media.userPath(Media.PHOTO, uid, name + ".jpg"), r.files.get(i));
			sizes.append(size(r.files.get(i)));
		}
		db.add("dynamic", "uid", uid, "content", r.s("content"), "type", type, "file_name", names.toString(), "img_size", sizes.toString(),
				"video_time", r.s("video_time"), "location", r.s("location"), "lat", r.s("lat"), "lng", r.s("lng"), "send_from", r.i("send_from"), "plays", 0);
		return Accounts.ok();
	}

	// ---- flash dates

	private Map<String, Object> ganging(Map<String, Object> g) {
		Map<String, Object> u = user(Store.s(g, "uid"));
		int all = 0, girls = 0, boys = 0;
		for (Map<String, Object> f : db.all("ganging", "location", Store.s(g, "location"))) {
			all++;
			if (Store.l(user(Store.s(f, "uid")), "sex") == 0) {
				girls++;
			} else {
				boys++;
			}
		}
		Map<String, Object> j = person(u);
		j.putAll(Json.o("id", Store.s(g, "id"), "location", Store.s(g, "location"), "send_time", Store.s(g, "create_time"),
				"color_all_val", String.valueOf(all), "color_girl_val", String.valueOf(girls), "color_boy_val", String.valueOf(boys),
				"color_all", all, "color_girl", girls, "color_boy", boys, "has_flower", db.one("gift", "to_uid", Store.s(u, "uid"), "status", 0) != null ? 1 : 0,
				"type", Store.l(g, "type")));
		return j;
	}

	/** Area filter 2 (GangGingFilterView's "local"): within 50 km of the asker; anything else: everywhere. */
	private boolean inArea(Req r, Map<String, Object> row) {
		return r.i("area_type") != 2 || distance(Store.d(row, "lat"), Store.d(row, "lng"), r.d("lat"), r.d("lng")) < 50000;
	}

	private boolean sexOk(Req r, Map<String, Object> u) {
		int sex = r.has("sex") ? r.i("sex") : 2;
		return sex != 0 && sex != 1 || Store.l(u, "sex") == sex;
	}

	private Object gangingList(Req r) {
		List<Map<String, Object>> rows = list();
		for (Map<String, Object> g : db.all("ganging")) {
			if (inArea(r, g) && sexOk(r, user(Store.s(g, "uid")))) {
				rows.add(g);
			}
		}
		List<Object> out = list();
		for (Map<String, Object> g : Store.after(rows, "id", r.s("did"), 20)) {
			out.add(ganging(g));
		}
		return out;
	}

	private Object gangingAdd(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		return ganging(db.add("ganging", "uid", Store.s(u, "uid"), "location", r.s("location"), "type", r.i("type"), "lat", r.s("lat"), "lng", r.s("lng")));
	}

	private Object flashList(Req r) {
		List<Map<String, Object>> rows = list();
		for (Map<String, Object> f : db.all("flash")) {
			if (inArea(r, f) && sexOk(r, user(Store.s(f, "uid")))) {
				rows.add(f);
			}
		}
		List<Object> out = list();
		for (Map<String, Object> f : Store.after(rows, "create_time", r.s("lastone_time"), 20)) {
			out.add(flash(f));
		}
		return Json.o("list", out);
	}

	private Object flashAdd(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		String uid = Store.s(u, "uid");
		if (db.all("flash", "uid", uid, "day", Accounts.today()).size() >= FLASH_PER_DAY) {
			throw new Fail(-1);
		}
		Map<String, Object> act = null;
		for (Map<String, Object> a : db.all("act", "uid", uid)) {
			if (Store.l(a, "end_time") * 1000 > System.currentTimeMillis()) {
				act = a;
				break;
			}
		}
		return flash(db.add("flash", "uid", uid, "act_id", Store.s(act, "act_id"), "location", Store.s(u, "address"), "lat", r.s("lat"),
				"lng", r.s("lng"), "day", Accounts.today()));
	}
}
