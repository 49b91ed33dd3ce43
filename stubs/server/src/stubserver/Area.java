// Stand-in for the app's backend (the hosts of core.api.ApiEndpoints); see StubServer and the README.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/** Part of the stand-in backend: one area's endpoints, with the user helpers they share. */
abstract class Area {

	/** Comments a timeline row or an activity's detail carries, and live photos the detail carries; the screens show "more" while fewer than the count came. */
	static final int COMMENTS_SHOWN = 5;

	final StubServer srv;
	final Store db;

	Area(StubServer srv) {
		this.srv = srv;
		this.db = srv.db;
	}

	/** The reply (a map, list or plain text), or null when the path is not this area's. */
	abstract Object handle(String path, Req r) throws Fail;

	Map<String, Object> user(String uid) {
		return db.one("user", "uid", uid);
	}

	/** The user named by a field, or -2 (wrong account). */
	Map<String, Object> need(Req r, String key) throws Fail {
		Map<String, Object> u = user(r.s(key));
		if (u == null) {
			throw new Fail(-2);
		}
		return u;
	}

	static int age(String birthday) {
		if (birthday.length() < 4) {
			return 0;
		}
		try {
			// a year less before this year's birthday (yyyy-MM-dd)
			Calendar now = Calendar.getInstance();
			int years = now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
			return birthday.length() >= 10 && String.format("%tm-%<td", now).compareTo(birthday.substring(5, 10)) < 0 ? years - 1 : years;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String distanceText(double m) {
		return m < 1000 ? Math.round(m) + "m" : Math.round(m / 100) / 10.0 + "km";
	}

	double metres(Map<String, Object> u, double lat, double lng) {
		return distance(lat, lng, Store.d(u, "lat"), Store.d(u, "lng"));
	}

	/** The last text of a user's newest post. */
	String lastDynamic(String uid) {
		Map<String, Object> d = db.one("dynamic", "uid", uid);
		return d == null ? "" : Store.s(d, "content");
	}

	/** The VIP level: 1 while the months a paid order gave run (vip_expire), else 0. */
	static long level(Map<String, Object> u) {
		return Store.parse(Store.s(u, "vip_expire")) > System.currentTimeMillis() ? 1 : 0;
	}

	/** PERSON_MIN plus the fields the richer person rows read. */
	Map<String, Object> person(Map<String, Object> u) {
		return Json.o("uid", Store.s(u, "uid"), "avatar", Store.s(u, "avatar"), "birthday", Store.s(u, "birthday"),
				"nickname", Store.s(u, "nickname"), "sex", Store.l(u, "sex"), "age", age(Store.s(u, "birthday")),
				"is_auth", Store.l(u, "is_auth"), "level", level(u), "hx_id", Store.s(u, "hx_id"),
				"last_dynamic", lastDynamic(Store.s(u, "uid")));
	}

	boolean follows(String a, String b) {
		return db.one("follow", "uid", a, "to_uid", b) != null;
	}

	boolean blocked(String a, String b) {
		return db.one("black", "uid", a, "to_uid", b) != null;
	}

	/** 0 none, 1 I follow, 2 mutual, 3 follows me. */
	int focusStatus(String me, String other) {
		boolean mine = follows(me, other), theirs = follows(other, me);
		return mine && theirs ? 2 : mine ? 1 : theirs ? 3 : 0;
	}

	/** Moves beans; -100 when the payer is short. */
	void beans(Map<String, Object> u, long delta) throws Fail {
		long now = Store.l(u, "beans") + delta;
		if (now < 0) {
			throw new Fail(-100);
		}
		u.put("beans", now);
	}

	/** A push's notification title and text (after the sender's nickname) by its PushType code. */
	private static final String[][] PUSH_TEXTS = { null, null, { "新的招呼", "向你打了个招呼" }, { "新的访客", "看了你的资料" },
			{ "动态消息", "回应了你的动态" }, null, null, { "活动评论", "评论了你的活动" }, { "活动报名", "报名了你的活动" } };

	void push(String toUid, int type, Map<String, Object> from, Object... extra) {
		Map<String, Object> p = Json.o("type", type, "from_uid", Store.s(from, "uid"), "from_nickname", Store.s(from, "nickname"), "uid", toUid);
		p.putAll(Json.o(extra));
		srv.push(toUid, p, PUSH_TEXTS[type][0], Store.s(from, "nickname") + PUSH_TEXTS[type][1]);
	}

	/**
	 * A box message through the IM relay, as ChatMsg.setRawMsg and ChatMediator.onRecordUpdated read it: uid "inbox"
	 * (a received say-hi) or "system" (a group notice), the row under that same key, num the unread count, and the key
	 * that ChatMediator.verifyMsgKey checks (MD5 of kind_receiver_0_date and the app's salt).
	 */
	void box(String toUid, String kind, Map<String, Object> row, long num) {
		String date = String.valueOf(System.currentTimeMillis());
		String key = Media.md5((kind + "_" + toUid + "_0_" + date + "_SIGN_SALT_PLACEHOLDER").getBytes(StandardCharsets.UTF_8), true);
		srv.im(Store.s(user(toUid), "hx_id"), kind, Json.o("uid", kind, kind, row, "num", num, "date", date, "key", key));
	}

	/** FLASHDATE: a flash date carries its author's newest open activity, if any. */
	Map<String, Object> flash(Map<String, Object> f) {
		Map<String, Object> u = user(Store.s(f, "uid"));
		Map<String, Object> act = db.one("act", "act_id", Store.s(f, "act_id"));
		return Json.o("id", Store.s(f, "id"), "act_id", Store.s(f, "act_id"), "act_title", Store.s(act, "act_title"), "uid", Store.s(u, "uid"),
				"avatar", Store.s(u, "avatar"), "nickname", Store.s(u, "nickname"), "sex", Store.l(u, "sex"), "location", Store.s(f, "location"),
				"beans", Store.l(act, "beans"), "class_one", Store.l(act, "class_one"), "cate_icon", "", "send_time", Store.s(f, "create_time"),
				"lat", Store.s(f, "lat"), "lng", Store.s(f, "lng"));
	}

	static <T> List<T> list() {
		return new ArrayList<T>();
	}
}
