// Stand-in for the app's backend (the hosts of core.api.ApiEndpoints); see StubServer and the README.
package stubserver;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * Part of the stand-in backend: activities ("act/…": categories, themes, publish, sign-ups, bean
 * stakes, favourites, comments, live photos, complaints, notices) and merchants. Categories, themes
 * and merchants are the server's own data set, seeded at start.
 */
final class Acts extends Area {

	Acts(StubServer srv) {
		super(srv);
		// second-level categories exist for sport (4) and travel (7), as ActionMenuActivity asks
		String[][] cats = { { "41", "4", "跑步", "一起跑步" }, { "42", "4", "羽毛球", "一起打羽毛球" }, { "43", "4", "游泳", "一起游泳" },
				{ "71", "7", "自驾", "一起自驾游" }, { "72", "7", "徒步", "一起徒步" } };
		for (String[] c : cats) {
			db.add("act_cate", "cate_id", c[0], "parent_id", c[1], "cate_name", c[2], "cate_desc", c[3]);
		}
		Object[][] shops = { { "老北京涮肉", "1", "东城区", "东直门", "火锅", 39.9402, 116.4340, 88 }, { "胡同咖啡", "1", "东城区", "南锣鼓巷", "咖啡", 39.9370, 116.4030, 35 },
				{ "星光影城", "2", "朝阳区", "三里屯", "电影院", 39.9334, 116.4551, 60 }, { "欢唱KTV", "2", "朝阳区", "国贸", "KTV", 39.9087, 116.4605, 120 } };
		for (Object[] s : shops) {
			db.add("merchant", "business_id", db.next(), "name", s[0], "cate_id", s[1], "city", "北京", "regions", s[2] + "," + s[3],
					"district", s[2], "neighborhood", s[3], "category", s[4], "latitude", s[5], "longitude", s[6], "avg_price", s[7],
					"address", "北京市" + s[2] + s[3], "telephone", "010-6" + (1000000 + db.table("merchant").size()));
		}
	}

	@Override
	Object handle(String path, Req r) throws Fail {
		switch (path) {
		case "act/category/list": return categories(r);
		case "act/category/theme": return themes(r);
		case "act/activity/add": return publish(r);
		case "act/activity/setbeans": return setBeans(r);
		case "act/activity/nearby": return nearby(r);
		case "act/business/regions": return regions(r);
		case "act/business/nearby": case "act/business/filter": case "act/business/attelist": return merchants(r, path.substring(13));
		case "act/business/info": return merchant(business(r), r);
		case "act/business/focus": business(r); db.remove("mfollow", "uid", r.s("uid"), "business_id", r.s("business_id"));
			db.add("mfollow", "uid", r.s("uid"), "business_id", r.s("business_id")); return Accounts.ok();
		case "act/business/cancel": business(r); db.remove("mfollow", "uid", r.s("uid"), "business_id", r.s("business_id")); return Accounts.ok();
		case "act/business/fanslist": return merchantFans(r);
		case "act/activity/GetActInfo": { Map<String, Object> a = act(r); a.put("browse_num", Store.l(a, "browse_num") + 1); return action(a, r, true); }
		case "act/activity/part": return signUp(r);
		case "act/useract/fav": return favourite(r);
		case "act/activity/enrollpass": return enrollPass(r);
		case "act/activity/cancelpart": return cancelPart(r);
		case "act/activity/addcomment": return addComment(r);
		case "act/activity/delcomment": return deleteComment(r);
		case "act/business/OngoingActlist": case "act/business/CompletedActlist": return merchantActs(r, path.contains("Ongoing"));
		case "act/activity/commentlist": return discussList(db.all("act_comment", "act_id", r.s("act_id")), r);
		case "act/activity/livelist": return liveList(r);
		case "act/activity/uploadlive": return uploadLive(r);
		case "act/activity/participant": return parts(db.all("act_part", "act_id", act(r).get("act_id")), r);
		case "act/activity/members": return members(r);
		case "act/notice/comment": return commentNotices(r);
		case "act/notice/part": return partNotices(r);
		case "act/notice/complaint": return complaintNotices(r);
		case "act/complaint/add": return complain(r);
		case "act/complaint/agree": return agree(r);
		case "act/useract/launch": case "act/useract/part": case "act/useract/sign": case "act/useract/favorite": return myActs(r, path.substring(12));
		case "act/activity/rank": return rank(r);
		default: return null;
		}
	}

	private Object categories(Req r) {
		List<Object> out = list();
		for (Map<String, Object> c : db.all("act_cate", "parent_id", r.s("parent_id").isEmpty() ? "0" : r.s("parent_id"))) {
			out.add(0, Json.o("cate_id", Store.s(c, "cate_id"), "cate_name", Store.s(c, "cate_name"), "cate_desc", Store.s(c, "cate_desc")));
		}
		return Json.o("list", out);
	}

	/** Three preset theme pictures per category pair, served as images. */
	private Object themes(Req r) {
		List<Object> out = list();
		for (int i = 1; i <= 3; i++) {
			String fname = "theme_" + r.i("class_one") + "_" + r.i("class_two") + "_" + i;
			if (srv.media.get(Media.OTHER + fname + ".jpg") == null) {
				srv.media.put(Media.OTHER + fname + ".jpg", srv.media.cover());
			}
			out.add(Json.o("fname", fname, "suffix", "jpg", "url", r.base + Media.OTHER + fname + ".jpg"));
		}
		return Json.o("list", out);
	}

	/** The user by uid, or by sessid (some screens send their session id as uid). */
	private Map<String, Object> actor(Req r) throws Fail {
		Map<String, Object> u = user(r.s("uid"));
		if (u == null) {
			u = db.one("user", "sessid", r.s("uid"));
		}
		if (u == null) {
			throw new Fail(-2);
		}
		return u;
	}

	private Map<String, Object> act(Req r) throws Fail {
		Map<String, Object> a = db.one("act", "act_id", r.s("act_id"));
		if (a == null) {
			throw new Fail(-4);
		}
		return a;
	}

	private Object publish(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		long begin = r.d("begin_time") > 0 ? (long) r.d("begin_time") : 0, end = (long) r.d("end_time");
		if (r.s("act_title").trim().isEmpty() || begin <= 0 || end < begin) {
			throw new Fail(-4);
		}
		String id = db.next(), theme;
		if ("1".equals(r.s("theme_flag"))) {
			theme = r.base + Media.OTHER + r.s("theme_img") + ".jpg";
		} else if (!r.files.isEmpty()) {
			srv.media.put(Media.OTHER + "act" + id + ".jpg", r.files.get(0));
			theme = r.base + Media.OTHER + "act" + id + ".jpg";
		} else {
			throw new Fail(-5);
		}
		Map<String, Object> a = db.add("act", "act_id", id, "uid", Store.s(u, "uid"), "theme_url", theme, "share_url", r.base + "h5/share/act" + id + ".html",
				"bean_type", 0, "beans", 0, "stake", 0, "browse_num", 0);
		for (String k : new String[] { "act_title", "theme_flag", "lat", "lng", "location", "act_desc", "begin_time", "end_time", "act_type",
				"obj_gender", "cost_type", "class_one", "class_two", "people_num", "business_id", "business_name" }) {
			a.put(k, r.s(k));
		}
		return Json.o("data", Json.o("act_id", id));
	}

	/** Bean stake: 1 the publisher asks each participant for beans, 2 the publisher gives beans (debited now). */
	private Object setBeans(Req r) throws Fail {
		Map<String, Object> u = actor(r), a = act(r);
		if (!Store.s(a, "uid").equals(Store.s(u, "uid"))) {
			throw new Fail(-1);
		}
		int type = r.i("bean_type"), beans = Math.max(0, r.i("beans"));
		beans(u, Store.l(a, "stake"));
		a.put("stake", 0);
		if (type == 2) {
			beans(u, -beans);
			a.put("stake", beans);
		}
		a.put("bean_type", type);
		a.put("beans", type == 0 ? 0 : beans);
		return Json.o("beans", Store.l(u, "beans"));
	}

	private int partStatus(Map<String, Object> a, String uid) {
		Map<String, Object> p = db.one("act_part", "act_id", Store.s(a, "act_id"), "uid", uid);
		return p == null ? 1 : Store.l(p, "is_pass") == 1 ? 3 : 2;
	}

	/** ACTION; with detail, its first comments and live photos (as their lists list them) and its sign-ups. */
	private Map<String, Object> action(Map<String, Object> a, Req r, boolean detail) {
		Map<String, Object> u = user(Store.s(a, "uid"));
		String id = Store.s(a, "act_id"), me = r.s("uid");
		double lat = r.d("lat"), lng = r.d("lng");
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> j = Json.o("act_id", id, "act_title", Store.s(a, "act_title"), "act_desc", Store.s(a, "act_desc"), "theme_url", Store.s(a, "theme_url"),
				"share_url", Store.s(a, "share_url"), "theme_flag", Store.l(a, "theme_flag"), "act_type", Store.l(a, "act_type"),
				"cost_type", Store.l(a, "cost_type"), "bean_type", Store.l(a, "bean_type"), "beans", Store.l(a, "beans"), "uid", Store.s(u, "uid"),
				"avatar", Store.s(u, "avatar"), "nickname", Store.s(u, "nickname"), "sex", Store.l(u, "sex"), "birthday", Store.s(u, "birthday"),
				"age", age(Store.s(u, "birthday")), "location", Store.s(a, "location"), "lat", Store.s(a, "lat"), "lng", Store.s(a, "lng"),
				"distance", lat == 0 && lng == 0 || Store.d(a, "lat") == 0 ? "" : distanceText(distance(lat, lng, Store.d(a, "lat"), Store.d(a, "lng"))),
				"begin_time", Store.s(a, "begin_time"), "end_time", Store.s(a, "end_time"), "create_time", Store.s(a, "create_time"),
				"act_status", Store.l(a, "end_time") < now ? 3 : Store.l(a, "begin_time") <= now ? 2 : 1, "part_status", partStatus(a, me),
				"obj_gender", Store.l(a, "obj_gender"), "class_one", Store.s(a, "class_one"), "class_two", Store.s(a, "class_two"),
				"business_id", Store.s(a, "business_id"), "business_name", Store.s(a, "business_name"), "browse_num", Store.l(a, "browse_num"),
				"comment_num", db.all("act_comment", "act_id", id).size(), "part_num", db.all("act_part", "act_id", id).size(),
				"live_num", db.all("act_live", "act_id", id).size(), "is_fav", db.one("act_fav", "uid", me, "act_id", id) != null ? 1 : 0);
		if (detail) {
			List<Object> parts = list(), lives = list(), comments = list();
			for (Map<String, Object> p : db.all("act_part", "act_id", id)) {
				Map<String, Object> pu = user(Store.s(p, "uid"));
				parts.add(Json.o("uid", Store.s(pu, "uid"), "nickname", Store.s(pu, "nickname"), "avatar", Store.s(pu, "avatar")));
			}
			for (Map<String, Object> l : Store.slice(db.all("act_live", "act_id", id), 0, COMMENTS_SHOWN)) {
				lives.add(live(l));
			}
			for (Map<String, Object> c : Store.slice(db.all("act_comment", "act_id", id), 0, COMMENTS_SHOWN)) {
				comments.add(discuss(c));
			}
			j.putAll(Json.o("comment", comments, "part", parts, "live", lives));
		}
		return j;
	}

	/**
	 * The type filter of ActionFilterView: 0 all, 1 dates, 2 parties of 3-6 people, 3 parties of more than 6.
	 * The app publishes act_type 1 (date) or 2 (party) with the size in people_num.
	 */
	private static boolean ofType(Map<String, Object> a, int type) {
		switch (type) {
		case 0: return true;
		case 1: return Store.l(a, "act_type") == 1;
		case 2: return Store.l(a, "act_type") == 2 && Store.l(a, "people_num") <= 6;
		default: return Store.l(a, "act_type") == 2 && Store.l(a, "people_num") > 6;
		}
	}

	private Object nearby(Req r) {
		final double lat = r.d("lat"), lng = r.d("lng");
		int sex = r.has("sex") ? r.i("sex") : 2, type = r.i("act_type");
		long now = System.currentTimeMillis() / 1000;
		List<Map<String, Object>> rows = list();
		for (Map<String, Object> a : db.all("act")) {
			if (Store.l(a, "end_time") >= now && ofType(a, type)
					&& (sex != 0 && sex != 1 || Store.l(user(Store.s(a, "uid")), "sex") == sex)) {
				rows.add(a);
			}
		}
		rows.sort(new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				return Double.compare(distance(lat, lng, Store.d(x, "lat"), Store.d(x, "lng")), distance(lat, lng, Store.d(y, "lat"), Store.d(y, "lng")));
			}
		});
		List<Object> out = list();
		for (Map<String, Object> a : Store.slice(rows, r.i("start"), r.i("number"))) {
			out.add(action(a, r, false));
		}
		return Json.o("list", out);
	}

	// ---- merchants

	private Map<String, Object> business(Req r) throws Fail {
		Map<String, Object> m = db.one("merchant", "business_id", r.s("business_id"));
		if (m == null) {
			throw new Fail(-4);
		}
		return m;
	}

	private Map<String, Object> merchant(Map<String, Object> m, Req r) {
		String id = Store.s(m, "business_id");
		long now = System.currentTimeMillis() / 1000;
		int going = 0, done = 0;
		for (Map<String, Object> a : db.all("act", "business_id", id)) {
			if (Store.l(a, "end_time") >= now) {
				going++;
			} else {
				done++;
			}
		}
		double d = r.d("lat") == 0 && r.d("lng") == 0 ? -1 : distance(r.d("lat"), r.d("lng"), Store.d(m, "latitude"), Store.d(m, "longitude"));
		int fans = db.all("mfollow", "business_id", id).size();
		return Json.o("business_id", id, "name", Store.s(m, "name"), "s_photo_url", photo(m, r), "address", Store.s(m, "address"),
				"city", Store.s(m, "city"), "regions", Store.s(m, "regions"), "categories", Arrays.asList(Store.s(m, "category")),
				"latitude", Store.s(m, "latitude"), "longitude", Store.s(m, "longitude"), "avg_price", Store.s(m, "avg_price"),
				"distance", d < 0 ? "" : distanceText(d), "atte_num", fans, "telephone", Store.s(m, "telephone"), "act_ing_num", going,
				"act_complete_num", done, "business_focus_num", fans, "is_focus", db.one("mfollow", "uid", r.s("uid"), "business_id", id) != null ? 1 : 0);
	}

	private String photo(Map<String, Object> m, Req r) {
		String path = Media.OTHER + "merchant" + Store.s(m, "business_id") + ".jpg";
		if (srv.media.get(path) == null) {
			srv.media.put(path, srv.media.cover());
		}
		return r.base + path;
	}

	private List<Map<String, Object>> inCity(Req r) {
		List<Map<String, Object>> out = list();
		for (Map<String, Object> m : db.all("merchant")) {
			if ((!r.has("city") || Store.s(m, "city").startsWith(r.s("city").replace("市", ""))) && (r.i("cate_id") == 0 || Store.l(m, "cate_id") == r.i("cate_id"))) {
				out.add(m);
			}
		}
		return out;
	}

	private Object regions(Req r) {
		Map<String, List<Object>> districts = new java.util.LinkedHashMap<String, List<Object>>();
		List<Object> hot = list(), cats = list();
		List<String> catNames = list();
		for (Map<String, Object> m : inCity(r)) {
			String d = Store.s(m, "district"), n = Store.s(m, "neighborhood");
			if (!districts.containsKey(d)) {
				districts.put(d, list());
			}
			if (!districts.get(d).contains(n)) {
				districts.get(d).add(n);
				hot.add(n);
			}
			if (!catNames.contains(Store.s(m, "category"))) {
				catNames.add(Store.s(m, "category"));
				cats.add(Json.o("category_name", Store.s(m, "category")));
			}
		}
		List<Object> region = list();
		for (Map.Entry<String, List<Object>> e : districts.entrySet()) {
			region.add(Json.o("district_name", e.getKey(), "neighborhoods", e.getValue()));
		}
		return Json.o("hot_neighborhoods", hot, "category", cats, "region", region);
	}

	private Object merchants(Req r, final String kind) {
		final double lat = r.d("lat"), lng = r.d("lng");
		List<Map<String, Object>> rows = list();
		for (Map<String, Object> m : inCity(r)) {
			if ("attelist".equals(kind) && db.one("mfollow", "uid", r.s("uid"), "business_id", Store.s(m, "business_id")) == null
					|| "filter".equals(kind) && (r.has("region") && !Store.s(m, "regions").contains(r.s("region"))
							|| r.has("category") && !Store.s(m, "category").equals(r.s("category"))
							|| r.has("keyword") && !(Store.s(m, "name") + Store.s(m, "address")).contains(r.s("keyword")))) {
				continue;
			}
			rows.add(m);
		}
		final int sort = "filter".equals(kind) ? r.i("sort") : 7;
		rows.sort(new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				if (sort == 8 || sort == 9) {
					return (sort == 8 ? 1 : -1) * Double.compare(Store.d(x, "avg_price"), Store.d(y, "avg_price"));
				}
				if (sort == 7 || sort <= 1) {
					return Double.compare(distance(lat, lng, Store.d(x, "latitude"), Store.d(x, "longitude")), distance(lat, lng, Store.d(y, "latitude"), Store.d(y, "longitude")));
				}
				return Integer.compare(db.all("mfollow", "business_id", Store.s(y, "business_id")).size(), db.all("mfollow", "business_id", Store.s(x, "business_id")).size());
			}
		});
		int limit = r.i("limit") <= 0 ? 20 : r.i("limit");
		List<Object> out = list();
		for (Map<String, Object> m : Store.slice(rows, (Math.max(1, r.i("page")) - 1) * limit, limit)) {
			out.add(merchant(m, r));
		}
		return Json.o("list", out);
	}

	private Object merchantFans(Req r) throws Fail {
		business(r);
		List<Object> out = list();
		for (Map<String, Object> f : Store.after(db.all("mfollow", "business_id", r.s("business_id")), "create_time", r.s("lastone_time"), r.i("number"))) {
			Map<String, Object> u = user(Store.s(f, "uid"));
			Map<String, Object> j = person(u);
			j.putAll(Json.o("create_time", Store.s(f, "create_time"), "distance", Store.d(u, "lat") == 0 ? "" : distanceText(metres(u, r.d("lat"), r.d("lng")))));
			out.add(j);
		}
		return Json.o("list", out);
	}

	private Object merchantActs(Req r, boolean ongoing) throws Fail {
		business(r);
		long now = System.currentTimeMillis() / 1000;
		List<Map<String, Object>> rows = list();
		for (Map<String, Object> a : db.all("act", "business_id", r.s("business_id"))) {
			if (Store.l(a, "end_time") >= now == ongoing) {
				rows.add(a);
			}
		}
		return actList(rows, r);
	}

	private Object actList(List<Map<String, Object>> rows, Req r) {
		String cursor = r.s("lastone_time");
		List<Object> out = list();
		for (Map<String, Object> a : Store.after(rows, cursor.matches("\\d+") ? "act_id" : "create_time", cursor, r.i("number"))) {
			out.add(action(a, r, false));
		}
		return Json.o("list", out);
	}

	// ---- sign-ups, favourites, comments, live photos

	/** Signs up; when the publisher asks for beans, the participant's stake is held until approval. */
	private Object signUp(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid"), a = act(r);
		String uid = Store.s(u, "uid");
		if (Store.s(a, "uid").equals(uid) || Store.l(a, "end_time") < System.currentTimeMillis() / 1000) {
			throw new Fail(-1);
		}
		int gender = (int) Store.l(a, "obj_gender");
		if ((gender == 0 || gender == 1) && Store.l(u, "sex") != gender) {
			throw new Fail(-4);
		}
		if (db.one("act_part", "act_id", Store.s(a, "act_id"), "uid", uid) == null) {
			long stake = Store.l(a, "bean_type") == 1 ? Store.l(a, "beans") : 0;
			beans(u, -stake);
			db.add("act_part", "act_id", Store.s(a, "act_id"), "uid", uid, "is_pass", 0, "stake", stake, "owner", Store.s(a, "uid"));
			push(Store.s(a, "uid"), 8, u, "act_id", Store.s(a, "act_id"));
		}
		return Accounts.ok();
	}

	private Object favourite(Req r) throws Fail {
		need(r, "uid");
		Map<String, Object> a = act(r);
		if (db.remove("act_fav", "uid", r.s("uid"), "act_id", Store.s(a, "act_id")) == 0) {
			db.add("act_fav", "uid", r.s("uid"), "act_id", Store.s(a, "act_id"));
		}
		return Json.o("is_fav", db.one("act_fav", "uid", r.s("uid"), "act_id", Store.s(a, "act_id")) != null ? 1 : 0);
	}

	/** Approval: a held stake goes to the publisher; a publisher's stake goes to the participant. */
	private Object enrollPass(Req r) throws Fail {
		Map<String, Object> a = act(r);
		if (!Store.s(a, "uid").equals(r.s("uid"))) {
			throw new Fail(-1);
		}
		Map<String, Object> p = db.one("act_part", "act_id", Store.s(a, "act_id"), "uid", r.s("to_uid"));
		if (p == null) {
			throw new Fail(-4);
		}
		if (Store.l(p, "is_pass") == 0) {
			p.put("is_pass", 1);
			beans(user(r.s("uid")), Store.l(p, "stake"));
			if (Store.l(a, "bean_type") == 2 && Store.l(a, "stake") > 0) {
				long give = Math.min(Store.l(a, "beans"), Store.l(a, "stake"));
				a.put("stake", Store.l(a, "stake") - give);
				p.put("received", give);
				beans(user(r.s("to_uid")), give);
			}
		}
		return Accounts.ok();
	}

	private Object cancelPart(Req r) throws Fail {
		Map<String, Object> a = act(r);
		Map<String, Object> p = db.one("act_part", "act_id", Store.s(a, "act_id"), "uid", r.s("uid"));
		if (p == null) {
			throw new Fail(-4);
		}
		if (Store.l(p, "is_pass") == 0) {
			beans(user(r.s("uid")), Store.l(p, "stake"));
		}
		db.remove("act_part", "id", Store.s(p, "id"));
		return Accounts.ok();
	}

	private Map<String, Object> discuss(Map<String, Object> c) {
		Map<String, Object> u = user(Store.s(c, "uid"));
		Map<String, Object> a = db.one("act", "act_id", Store.s(c, "act_id"));
		return Json.o("id", Store.s(c, "id"), "uid", Store.s(u, "uid"), "nickname", Store.s(u, "nickname"), "avatar", Store.s(u, "avatar"),
				"to_uid", Store.s(c, "to_uid"), "to_nickname", Store.s(user(Store.s(c, "to_uid")), "nickname"), "content", Store.s(c, "content"),
				"act_id", Store.s(c, "act_id"), "create_time", Store.s(c, "create_time"), "is_auth", Store.l(u, "is_auth"), "level", level(u),
				"act_title", Store.s(a, "act_title"));
	}

	private Object addComment(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid"), a = act(r);
		if (r.s("content").trim().isEmpty()) {
			throw new Fail(-4);
		}
		Map<String, Object> c = db.add("act_comment", "act_id", Store.s(a, "act_id"), "uid", Store.s(u, "uid"), "to_uid", r.s("to_uid"), "cid", r.s("cid"),
				"content", r.s("content"), "owner", Store.s(a, "uid"));
		if (!Store.s(a, "uid").equals(Store.s(u, "uid"))) {
			push(Store.s(a, "uid"), 7, u, "act_id", Store.s(a, "act_id"));
		}
		return discuss(c);
	}

	private Object deleteComment(Req r) throws Fail {
		Map<String, Object> c = db.one("act_comment", "id", r.s("cid"));
		if (c == null || !Store.s(c, "uid").equals(r.s("uid")) && !Store.s(c, "owner").equals(r.s("uid"))) {
			throw new Fail(-1);
		}
		db.remove("act_comment", "id", r.s("cid"));
		return Accounts.ok();
	}

	private Object discussList(List<Map<String, Object>> rows, Req r) {
		List<Object> out = list();
		for (Map<String, Object> c : Store.after(rows, "create_time", r.s("lastone_time"), r.i("number"))) {
			out.add(discuss(c));
		}
		return Json.o("list", out);
	}

	private Map<String, Object> live(Map<String, Object> l) {
		return Json.o("uid", Store.s(l, "uid"), "live_url", Store.s(l, "live_url"), "fname_big", Store.s(l, "fname"), "fname_small", Store.s(l, "fname") + "_150",
				"suffix", "jpg", "shoot_time", Store.s(l, "shoot_time"));
	}

	private Object liveList(Req r) throws Fail {
		List<Object> out = list();
		for (Map<String, Object> l : Store.after(db.all("act_live", "act_id", act(r).get("act_id")), "create_time", r.s("lastone_time"), r.i("number"))) {
			out.add(live(l));
		}
		return Json.o("list", out);
	}

	private Object uploadLive(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid"), a = act(r);
		if (r.files.isEmpty()) {
			throw new Fail(-5);
		}
		String name = "l" + db.next(), uid = Store.s(u, "uid"), path = Media.userPath(Media.LIVE, uid, name + ".jpg");
		srv.media.put(path, r.files.get(0));
		// live_url is the folder: the screens append fname_big/fname_small and the suffix
		db.add("act_live", "act_id", Store.s(a, "act_id"), "uid", uid, "fname", name, "live_url", r.base + Media.userPath(Media.LIVE, uid, ""),
				"shoot_time", r.s("shoot_time"));
		return Accounts.ok();
	}

	/** PARTINFO ∪ ACT_PERSON. */
	private Map<String, Object> part(Map<String, Object> p, Req r) {
		Map<String, Object> u = user(Store.s(p, "uid"));
		Map<String, Object> a = db.one("act", "act_id", Store.s(p, "act_id"));
		Map<String, Object> j = person(u);
		j.putAll(Json.o("id", Store.s(p, "id"), "create_time", Store.s(p, "create_time"), "phone", Store.s(u, "phone"), "is_pass", Store.l(p, "is_pass"),
				"beans", Store.l(a, "beans"), "bean_type", Store.l(a, "bean_type"), "act_id", Store.s(p, "act_id"), "act_title", Store.s(a, "act_title"),
				"title", Store.s(p, "title"), "content", Store.s(p, "content"), "flag", Store.l(p, "flag"),
				"distance", Store.d(u, "lat") == 0 || r.d("lat") == 0 ? "" : distanceText(metres(u, r.d("lat"), r.d("lng")))));
		return j;
	}

	private Object parts(List<Map<String, Object>> rows, Req r) {
		List<Object> out = list();
		for (Map<String, Object> p : Store.after(rows, "create_time", r.s("lastone_time"), r.i("number"))) {
			out.add(part(p, r));
		}
		return Json.o("list", out);
	}

	/**
	 * The publisher, then the approved participants. A row's flag is the appeal state of the stake that the
	 * participant of the pair (viewer, row) paid the publisher: 2 appealed, 3 refunded, else 1 for the payer
	 * himself (may appeal), 0 for others.
	 */
	private Object members(Req r) throws Fail {
		Map<String, Object> a = act(r);
		String id = Store.s(a, "act_id"), owner = Store.s(a, "uid");
		List<Map<String, Object>> rows = db.all("act_part", "act_id", id, "is_pass", 1);
		rows.add(0, Json.o("uid", owner, "act_id", id, "create_time", Store.s(a, "create_time")));
		List<Object> out = list();
		for (Map<String, Object> p : rows) {
			String payer = Store.s(p, "uid").equals(owner) ? r.s("uid") : Store.s(p, "uid");
			Map<String, Object> c = db.one("act_complaint", "uid", payer, "to_uid", owner, "act_id", id), j = part(p, r);
			j.put("flag", c != null ? 2 + Store.l(c, "flag") : payer.equals(r.s("uid"))
					&& Store.l(db.one("act_part", "act_id", id, "uid", payer, "is_pass", 1), "stake") > 0 ? 1 : 0);
			out.add(j);
		}
		Map<String, Object> j = action(a, r, false);
		j.put("list", out);
		return j;
	}

	private Object commentNotices(Req r) {
		List<Map<String, Object>> rows = list();
		for (Map<String, Object> c : db.all("act_comment")) {
			if (!Store.s(c, "uid").equals(r.s("uid")) && (Store.s(c, "owner").equals(r.s("uid")) || Store.s(c, "to_uid").equals(r.s("uid")))) {
				rows.add(c);
			}
		}
		return discussList(rows, r);
	}

	private Object partNotices(Req r) {
		return parts(db.all("act_part", "owner", r.s("uid")), r);
	}

	private Object complaintNotices(Req r) {
		return parts(db.all("act_complaint", "to_uid", r.s("uid")), r);
	}

	private Object complain(Req r) throws Fail {
		need(r, "uid");
		need(r, "to_uid");
		Map<String, Object> a = act(r);
		if (db.one("act_part", "act_id", Store.s(a, "act_id"), "uid", r.s("uid")) == null && !Store.s(a, "uid").equals(r.s("uid"))) {
			throw new Fail(-1);
		}
		db.add("act_complaint", "uid", r.s("uid"), "to_uid", r.s("to_uid"), "act_id", Store.s(a, "act_id"), "title", r.s("title"), "content", r.s("content"),
				"flag", 0);
		return Accounts.ok();
	}

	/** The accused accepts a complaint: the complainer's stake paid to them is refunded. */
	private Object agree(Req r) throws Fail {
		Map<String, Object> c = db.one("act_complaint", "id", r.s("cid"));
		// the app sends the complainer's uid with the complaint id
		if (c == null || !Store.s(c, "uid").equals(r.s("uid")) || Store.l(c, "flag") == 1) {
			throw new Fail(-4);
		}
		c.put("flag", 1);
		Map<String, Object> p = db.one("act_part", "act_id", Store.s(c, "act_id"), "uid", Store.s(c, "uid"), "is_pass", 1);
		long back = p == null ? 0 : Store.l(p, "stake");
		if (back > 0) {
			beans(user(Store.s(c, "to_uid")), -back);
			beans(user(r.s("uid")), back);
			p.put("stake", 0);
		}
		return Json.o("refund", back);
	}

	private Object myActs(Req r, String kind) {
		String uid = r.s("uid");
		List<Map<String, Object>> rows = list();
		if ("launch".equals(kind)) {
			rows = db.all("act", "uid", uid);
		} else {
			List<Map<String, Object>> links = "favorite".equals(kind) ? db.all("act_fav", "uid", uid)
					: "part".equals(kind) ? db.all("act_part", "uid", uid, "is_pass", 1) : db.all("act_part", "uid", uid);
			for (Map<String, Object> l : links) {
				Map<String, Object> a = db.one("act", "act_id", Store.s(l, "act_id"));
				if (a != null) {
					rows.add(a);
				}
			}
		}
		return actList(rows, r);
	}

	private Object rank(Req r) {
		final double lat = r.d("lat"), lng = r.d("lng");
		List<Map<String, Object>> rows = list();
		for (Map<String, Object> f : db.all("flash")) {
			Map<String, Object> u = user(Store.s(f, "uid")), a = db.one("act", "act_id", Store.s(f, "act_id"));
			if (a != null && (r.i("sex") == 2 || !r.has("sex") || Store.l(u, "sex") == r.i("sex")) && ofType(a, r.i("act_type"))) {
				rows.add(f);
			}
		}
		rows.sort(new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				return Double.compare(distance(lat, lng, Store.d(x, "lat"), Store.d(x, "lng")), distance(lat, lng, Store.d(y, "lat"), Store.d(y, "lng")));
			}
		});
		List<Object> out = list();
		for (Map<String, Object> f : Store.slice(rows, r.i("start"), r.i("number"))) {
			out.add(flash(f));
		}
		return Json.o("list", out);
	}
}
