// Stand-in for the app's backend (the hosts of core.api.ApiEndpoints); see StubServer and the README.
package stubserver;

import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * Part of the stand-in backend: groups, members and roles (0 member, 1 manager, 2 owner, 3 none),
 * join setting "check" (1 anyone may join, 0 by approval, as GroupValidateDialogActivity sends it),
 * group follows, notices (types 1..10 as GroupNoticeType, states by GroupCreateStatus name) and
 * group activities with applicants, comments and praises.
 */
final class Groups extends Area {

	static final int APPLY = 1, QUIT = 2, KICKEDOUT = 3, INVITE_APPLY = 4, SET_MANAGER = 5, REMOVE_MANAGER = 6, INVITE = 7, ENTER = 8,
			GROUP_STATUS = 10, MAX_GROUPS = 6;

	Groups(StubServer srv) {
		super(srv);
	}

	@Override
	Object handle(String path, Req r) throws Fail {
		switch (path) {
		case "group/Chat/Create": return create(r);
		case "group/Chat/UpdateInfo": return update(r);
		case "group/Chat/Break": return dissolve(r);
		case "group/Chat/Quit": return quit(r);
		case "group/Chat/Notice": db.remove("group_mute", "uid", r.s("uid"), "group_id", r.s("group_id"));
			if ("0".equals(r.s("type"))) db.add("group_mute", "uid", r.s("uid"), "group_id", r.s("group_id")); return Accounts.ok();
		case "group/Chat/MemberList": return memberList(r);
		case "group/Chat/OutGroup": return kick(r);
		case "group/Chat/UpdateAdmin": return admins(r);
		case "group/Chat/Apply": return apply(r);
		case "group/Chat/GroupInfo": return info(r);
		case "group/Chat/Check": admin(r.s("uid"), group(r.s("group_id")), 1).put("check", r.i("type")); return Accounts.ok();
		case "group/Chat/Invite": return invite(r);
		case "group/Chat/InviteOperate": return answer(r, "uid", INVITE);
		case "group/Chat/Operate": return answer(r, "admin_id", APPLY);
		case "group/Message/List": return notices(r);
		case "group/Message/Del": db.remove("gnotice", "to", r.s("uid"), "content", r.s("id")); return Accounts.ok(); // the app sends the notice's content as id
		case "group/Message/DelAll": db.remove("gnotice", "to", r.s("uid")); return Accounts.ok();
		case "group/Message/Ignore": for (Map<String, Object> n : db.all("gnotice", "to", r.s("uid"))) n.put("is_read", 1); return Accounts.ok();
		case "group/focus/add": case "group/focus/del": return follow(r, path.endsWith("add"));
		case "group/Focus/List": return followed(r);
		case "group/Focus/UpGroupRole": return upRole(r);
		case "group/Activity/StatJoinAct": return actList(r, true);
		case "group/Activity/GetAllAct": return actList(r, false);
		case "group/Activity/ActAppl": return actApply(r);
		case "group/Activity/GetActInfo": return actInfo(r);
		case "group/Activity/CreateAct": return createAct(r);
		case "group/Activity/ActInv": return actInvite(r);
		case "group/Activity/GetActByGId": return actTimeline(r);
		case "group/Activity/GetAppList": return applicants(r);
		case "group/ActOperation/AddComment": return actComment(r);
		case "group/ActOperation/DelComment": db.remove("gact_comment", "id", r.s("id"), "uid", r.s("uid")); return Accounts.ok();
		case "group/ActOperation/Praise": return actPraise(r);
		default: return null;
		}
	}

	Map<String, Object> group(String id) throws Fail {
		Map<String, Object> g = db.one("group", "group_id", id);
		if (g == null) {
			throw new Fail(-4);
		}
		if ("DISSOLVE".equals(Store.s(g, "status"))) {
			throw new Fail(-64);
		}
		return g;
	}

	int role(String uid, Map<String, Object> g) {
		Map<String, Object> m = db.one("gmember", "group_id", Store.s(g, "group_id"), "uid", uid);
		return m == null ? 3 : (int) Store.l(m, "role");
	}

	/** The group when uid holds at least the role (1 manager, 2 owner), else -1. */
	private Map<String, Object> admin(String uid, Map<String, Object> g, int min) throws Fail {
		int role = role(uid, g);
		if (role == 3 || role < min) {
			throw new Fail(-1);
		}
		return g;
	}

	private void storeAvatar(Req r, Map<String, Object> g) {
		if (!r.files.isEmpty()) {
			String path = Media.OTHER + "group" + Store.s(g, "group_id") + "_" + db.next() + ".jpg";
			srv.media.put(path, r.files.get(0));
			g.put("avatar", r.base + path);
		}
	}

	private Object create(Req r) throws Fail {
		Map<String, Object> u = need(r, "uid");
		if (db.all("gmember", "uid", Store.s(u, "uid"), "role", 2).size() >= MAX_GROUPS) {
			throw new Fail(-1);
		}
		String id = db.next();
		Map<String, Object> g = db.add("group", "group_id", id, "hx_id", "g" + id, "avatar", "", "nickname", r.s("nickname"), "introduce", r.s("introduce"),
				"address", r.s("address"), "lat", r.s("lat"), "lng", r.s("lng"), "owner", Store.s(u, "uid"), "check", r.has("ckeck") ? r.i("ckeck") : 1,
				"status", "OPEN", "level", 1);
		storeAvatar(r, g);
		db.add("gmember", "group_id", id, "uid", Store.s(u, "uid"), "role", 2, "inv_from", 0);
		return Json.o("groupid", id, "group_id", id, "hx_id", "g" + id);
	}

	private Object update(Req r) throws Fail {
		Map<String, Object> g = admin(r.s("uid"), group(r.s("group_id")), 1);
		for (String k : new String[] { "nickname", "introduce", "address", "lat", "lng" }) {
			if (r.p.containsKey(k)) {
				g.put(k, r.s(k));
			}
		}
		if (r.has("ckeck")) {
			g.put("check", r.i("ckeck"));
		}
		storeAvatar(r, g);
		return Accounts.ok();
	}

	/** Stores a notice and sends it to its receiver's system box through the IM relay. */
	private Map<String, Object> note(int type, String to, Map<String, Object> g, String actor, String subject, String admin, String state, String content) {
		Map<String, Object> n = db.add("gnotice", "type", type, "to", to, "group_id", Store.s(g, "group_id"), "actor", actor, "subject", subject, "admin", admin,
				"state", state, "content", content, "is_read", 0, "status", 0);
		Map<String, Object> row = notice(n, to);
		row.put("is_read", db.all("gnotice", "to", to, "is_read", 0).size()); // ChatMediator.saveGroupNotice reads the box row's count here
		box(to, "system", row, Store.l(row, "is_read"));
		return n;
	}

	private void noteAdmins(int type, Map<String, Object> g, String actor, String subject, String state, String content) {
		for (Map<String, Object> m : db.all("gmember", "group_id", Store.s(g, "group_id"))) {
			if (Store.l(m, "role") >= 1 && !Store.s(m, "uid").equals(actor)) {
				note(type, Store.s(m, "uid"), g, actor, subject, "", state, content);
			}
		}
	}

	private Object dissolve(Req r) throws Fail {
		Map<String, Object> g = admin(r.s("uid"), group(r.s("group_id")), 2);
		g.put("status", "DISSOLVE");
		for (Map<String, Object> m : db.all("gmember", "group_id", Store.s(g, "group_id"))) {
			if (!Store.s(m, "uid").equals(r.s("uid"))) {
				note(GROUP_STATUS, Store.s(m, "uid"), g, r.s("uid"), Store.s(m, "uid"), r.s("uid"), "DISSOLVE", "");
			}
		}
		db.remove("gmember", "group_id", Store.s(g, "group_id"));
		return Accounts.ok();
	}

	private Object quit(Req r) throws Fail {
		Map<String, Object> g = group(r.s("group_id"));
		int role = role(r.s("uid"), g);
		if (role == 3 || role == 2) {
			throw new Fail(-1);
		}
		db.remove("gmember", "group_id", Store.s(g, "group_id"), "uid", r.s("uid"));
		note(QUIT, Store.s(g, "owner"), g, r.s("uid"), r.s("uid"), "", "AGREE", "");
		return Accounts.ok();
	}

	/** GMEMBER. */
	private Map<String, Object> member(Map<String, Object> m, double lat, double lng) {
		Map<String, Object> u = user(Store.s(m, "uid"));
		Map<String, Object> j = person(u);
		j.putAll(Json.o("role", Store.l(m, "role"), "inv_from", Store.l(m, "inv_from"), "phone", Store.s(u, "phone"),
				"distance", Store.d(u, "lat") == 0 || lat == 0 && lng == 0 ? 0 : Math.round(metres(u, lat, lng))));
		return j;
	}

	private Object memberList(Req r) throws Fail {
		Map<String, Object> g = group(r.s("group_id"));
		List<Object> out = list();
		List<Map<String, Object>> rows = db.all("gmember", "group_id", Store.s(g, "group_id"));
		// GroupMemberAdapter heads its sections by role: the owner, then the managers, then the members
		rows.sort(new java.util.Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				return Long.compare(Store.l(y, "role"), Store.l(x, "role"));
			}
		});
		for (Map<String, Object> m : rows) {
			Map<String, Object> u = user(Store.s(m, "uid"));
			Map<String, Object> j = member(m, r.d("lat"), r.d("lng"));
			j.putAll(Json.o("member_uid", Store.s(m, "uid"), "distance", String.valueOf(j.get("distance")),
					"login_time", Store.fmt(Math.max(Store.l(u, "active_time"), 1000))));
			out.add(j);
		}
		return out;
	}

	private Object kick(Req r) throws Fail {
		Map<String, Object> g = admin(r.s("admin_uid"), group(r.s("group_id")), 1);
		for (String uid : Json.items(r.s("uids"))) {
			if (role(uid, g) < role(r.s("admin_uid"), g)) {
				db.remove("gmember", "group_id", Store.s(g, "group_id"), "uid", uid);
				note(KICKEDOUT, uid, g, r.s("admin_uid"), uid, r.s("admin_uid"), "AGREE", "");
			}
		}
		return Accounts.ok();
	}

	private Object admins(Req r) throws Fail {
		Map<String, Object> g = admin(r.s("owner_uid"), group(r.s("group_id")), 2);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{[^}]*\"uid\"\\s*:\\s*\"?(\\d+)\"?[^}]*\"role\"\\s*:\\s*\"?(\\d)\"?[^}]*\\}|"
				+ "\\{[^}]*\"role\"\\s*:\\s*\"?(\\d)\"?[^}]*\"uid\"\\s*:\\s*\"?(\\d+)\"?[^}]*\\}").matcher(r.s("update_data"));
		while (m.find()) {
			String uid = m.group(1) != null ? m.group(1) : m.group(4), role = m.group(1) != null ? m.group(2) : m.group(3);
			Map<String, Object> mem = db.one("gmember", "group_id", Store.s(g, "group_id"), "uid", uid);
			if (mem != null && Store.l(mem, "role") != 2) {
				mem.put("role", "1".equals(role) ? 1 : 0);
				note("1".equals(role) ? SET_MANAGER : REMOVE_MANAGER, uid, g, r.s("owner_uid"), uid, r.s("owner_uid"), "AGREE", "");
			}
		}
		return Accounts.ok();
	}

	private void join(Map<String, Object> g, String uid, int invFrom) {
		if (db.one("gmember", "group_id", Store.s(g, "group_id"), "uid", uid) == null) {
			db.add("gmember", "group_id", Store.s(g, "group_id"), "uid", uid, "role", 0, "inv_from", invFrom);
			noteAdmins(ENTER, g, uid, uid, "AGREE", "");
		}
	}

	private Object apply(Req r) throws Fail {
		need(r, "uid");
		Map<String, Object> g = group(r.s("group_id"));
		if (role(r.s("uid"), g) != 3) {
			return Accounts.ok();
		}
		if (Store.l(g, "check") == 1) {
			join(g, r.s("uid"), 0);
		} else {
			noteAdmins(APPLY, g, r.s("uid"), r.s("uid"), "AUDIT", r.s("content"));
		}
		return Accounts.ok();
	}

	private Object invite(Req r) throws Fail {
		Map<String, Object> g = group(r.s("group_id"));
		if (role(r.s("uid"), g) == 3) {
			throw new Fail(-1);
		}
		for (String uid : r.s("invite_uids").split(",")) {
			if (user(uid.trim()) != null && role(uid.trim(), g) == 3) {
				note(INVITE, uid.trim(), g, r.s("uid"), uid.trim(), "", "AUDIT", "");
			}
		}
		return Accounts.ok();
	}

	/** Answers an invitation (by the invitee) or an application (by a manager): type 1 agrees, anything else refuses. */
	private Object answer(Req r, String actorKey, int kind) throws Fail {
		Map<String, Object> n = db.one("gnotice", "id", r.s("id"), "type", kind);
		Map<String, Object> g = group(r.s("group_id"));
		String joiner = r.s("uid");
		if (n == null || !Store.s(n, "subject").equals(joiner) || !"AUDIT".equals(Store.s(n, "state"))) {
			throw new Fail(-4);
		}
		if (kind == APPLY) {
			admin(r.s(actorKey), g, 1);
		}
		String state = "1".equals(r.s("type")) ? "AGREE" : "REJECT";
		for (Map<String, Object> same : db.all("gnotice", "type", kind, "group_id", Store.s(g, "group_id"), "subject", joiner, "state", "AUDIT")) {
			same.put("state", state);
			same.put("admin", r.s(actorKey));
		}
		if ("AGREE".equals(state)) {
			join(g, joiner, kind == INVITE ? 1 : 0);
		}
		if (kind == APPLY) {
			note(APPLY, joiner, g, r.s(actorKey), joiner, r.s(actorKey), state, "");
		}
		return Accounts.ok();
	}

	private Map<String, Object> mini(String uid) {
		Map<String, Object> u = user(uid);
		return Json.o("uid", Store.s(u, "uid"), "avatar", Store.s(u, "avatar"), "nickname", Store.s(u, "nickname"), "is_auth", Store.l(u, "is_auth"),
				"level", level(u), "sex", Store.l(u, "sex"), "birthday", Store.s(u, "birthday"));
	}

	private Object notices(Req r) {
		String uid = r.s("uid");
		List<Object> out = list();
		List<Map<String, Object>> all = db.all("gnotice", "to", uid);
		for (Map<String, Object> n : Store.slice(all, r.i("start"), r.i("number"))) {
			out.add(notice(n, uid));
		}
		return Json.o("count", db.all("gnotice", "to", uid, "is_read", 0).size(), "message_list", out);
	}

	private Map<String, Object> notice(Map<String, Object> n, String uid) {
		Map<String, Object> g = db.one("group", "group_id", Store.s(n, "group_id"));
		Map<String, Object> to = mini(Store.s(n, "subject"));
		Map<String, Object> gm = db.one("gmember", "group_id", Store.s(g, "group_id"), "uid", Store.s(n, "subject"));
		to.putAll(Json.o("current_status", Store.s(n, "state"), "current_role", gm == null ? 3 : Store.l(gm, "role")));
		return Json.o("id", Store.s(n, "id"), "is_read", Store.l(n, "is_read"), "type", Store.l(n, "type"), "content", Store.s(n, "content"),
				"status", "AUDIT".equals(Store.s(n, "state")) ? 0 : 1, "create_time", Store.s(n, "create_time"), "user", mini(Store.s(n, "actor")),
				"to_user", to, "group", Json.o("role", role(uid, g), "avatar", Store.s(g, "avatar"), "nickname", Store.s(g, "nickname"),
						"group_id", Store.s(g, "group_id"), "status", Store.s(g, "status")),
				"act_user", mini(Store.s(n, "admin")));
	}

	/** The friends list's group sections: groups I created (with their status), joined, and applied to. */
	Map<String, Object> myGroups(String uid) {
		List<Object> created = list(), joined = list(), applied = list();
		for (Map<String, Object> m : db.all("gmember", "uid", uid)) {
			Map<String, Object> g = db.one("group", "group_id", Store.s(m, "group_id"));
			Map<String, Object> j = Json.o("group_id", Store.s(g, "group_id"), "avatar", Store.s(g, "avatar"), "nickname", Store.s(g, "nickname"),
					"create_time", Store.s(g, "create_time"));
			if (Store.l(m, "role") == 2) {
				j.put("status", "OPEN".equals(Store.s(g, "status")) ? 1 : 0);
			}
			(Store.l(m, "role") == 2 ? created : joined).add(j);
		}
		java.util.Set<String> seen = new java.util.HashSet<String>();
		for (Map<String, Object> n : db.all("gnotice", "type", APPLY, "subject", uid, "state", "AUDIT")) {
			Map<String, Object> g = db.one("group", "group_id", Store.s(n, "group_id"));
			if (seen.add(Store.s(g, "group_id"))) {
				applied.add(Json.o("group_id", Store.s(g, "group_id"), "avatar", Store.s(g, "avatar"), "nickname", Store.s(g, "nickname"),
						"create_time", Store.s(g, "create_time")));
			}
		}
		return Json.o("create_group", created, "join_group", joined, "apply_group", applied);
	}

	private Object follow(Req r, boolean add) throws Fail {
		need(r, "uid");
		Map<String, Object> g = group(r.s("group_id"));
		db.remove("gfollow", "uid", r.s("uid"), "group_id", Store.s(g, "group_id"));
		if (add) {
			db.add("gfollow", "uid", r.s("uid"), "group_id", Store.s(g, "group_id"));
		}
		return Json.o("fav", db.all("gfollow", "group_id", Store.s(g, "group_id")).size());
	}

	private Object followed(Req r) {
		List<Object> out = list();
		List<Map<String, Object>> all = list();
		for (Map<String, Object> f : db.all("gfollow", "uid", r.s("uid"))) {
			Map<String, Object> g = db.one("group", "group_id", Store.s(f, "group_id"));
			if (!"1".equals(r.s("status")) || !"DISSOLVE".equals(Store.s(g, "status"))) {
				all.add(f);
			}
		}
		for (Map<String, Object> f : Store.after(all, "create_time", r.s("focustime"), r.i("limit"))) {
			Map<String, Object> g = db.one("group", "group_id", Store.s(f, "group_id"));
			out.add(Json.o("group_id", Store.s(g, "group_id"), "avatar", Store.s(g, "avatar"), "nickname", Store.s(g, "nickname"),
					"role", role(r.s("uid"), g), "focustime", Store.s(f, "create_time")));
		}
		return Json.o("focus_list", out, "focus_count", String.valueOf(all.size()));
	}

	/** GROUP_INFO as the asker sees it. */
	Map<String, Object> groupInfo(Map<String, Object> g, String uid) {
		String id = Store.s(g, "group_id");
		return Json.o("group_id", id, "hx_id", Store.s(g, "hx_id"), "avatar", Store.s(g, "avatar"), "nickname", Store.s(g, "nickname"),
				"introduce", Store.s(g, "introduce"), "lat", Store.s(g, "lat"), "lng", Store.s(g, "lng"), "address", Store.s(g, "address"),
				"owner", Store.s(g, "owner"), "number", db.all("gmember", "group_id", id).size(), "check", Store.l(g, "check"),
				"status", "OPEN".equals(Store.s(g, "status")) ? 1 : 0, "level", Store.l(g, "level"), "isAtt", db.one("gfollow", "uid", uid, "group_id", id) != null,
				"create_time", Store.s(g, "create_time"), "replace_nickname", Store.s(g, "nickname"), "replace_introduce", Store.s(g, "introduce"),
				"role", role(uid, g));
	}

	private Object info(Req r) throws Fail {
		Map<String, Object> g = group(r.s("group_id"));
		String id = Store.s(g, "group_id"), uid = r.s("uid");
		Map<String, Object> me = user(uid);
		double lat = Store.d(me, "lat"), lng = Store.d(me, "lng");
		List<Object> members = list();
		Map<String, Object> owner = Json.o();
		int online = 0;
		for (Map<String, Object> m : db.all("gmember", "group_id", id)) {
			Map<String, Object> j = member(m, lat, lng);
			members.add(j);
			if (Store.l(m, "role") == 2) {
				owner = j;
			}
			if (Store.l(user(Store.s(m, "uid")), "online") == 1) {
				online++;
			}
		}
		Map<String, Object> act = db.one("gact", "group_id", id);
		return Json.o("count", online, "distance", lat == 0 ? 0 : Math.round(distance(lat, lng, Store.d(g, "lat"), Store.d(g, "lng"))),
				"role", role(uid, g), "focus", db.one("gfollow", "uid", uid, "group_id", id) != null ? 1 : 0,
				"join_group_count", db.all("gmember", "uid", uid).size(), "max_group_count", MAX_GROUPS,
				"notice", db.one("group_mute", "uid", uid, "group_id", id) != null ? 0 : 1, "group_act", db.all("gact", "group_id", id).size(),
				"group_info", groupInfo(g, uid), "owner", owner, "members", members,
				"activity", act == null ? Json.o() : Json.o("avatar", Store.s(act, "avatar"), "act_name", Store.s(act, "replace_name"),
						"apply_num", db.all("gact_appl", "act_id", Store.s(act, "act_id")).size()));
	}

	private Object upRole(Req r) throws Fail {
		Map<String, Object> g = group(r.s("group_id"));
		Map<String, Object> j = Json.o("role", role(r.s("uid"), g));
		Map<String, Object> act = db.one("gact", "group_id", Store.s(g, "group_id"));
		if (act != null) {
			j.put("act", Json.o("act_id", Store.s(act, "act_id"), "avatar", Store.s(act, "avatar"), "begin_time", Store.s(act, "begin_time"),
					"create_uid", Store.s(act, "create_uid"), "group_id", Store.s(act, "group_id"), "location", Store.s(act, "location"),
					"replace_name", Store.s(act, "replace_name")));
		}
		return j;
	}

	// ---- group activities

	private Object actList(Req r, boolean mine) {
		String uid = r.s("uid");
		List<Object> out = list();
		for (Map<String, Object> a : db.all("gact")) {
			boolean in = mine ? Store.s(a, "create_uid").equals(uid) || db.one("gact_appl", "act_id", Store.s(a, "act_id"), "uid", uid) != null
					: db.one("gmember", "group_id", Store.s(a, "group_id"), "uid", uid) != null;
			if (in) {
				out.add(Json.o("act_id", Store.s(a, "act_id"), "author", Store.s(a, "create_uid").equals(uid) ? 1 : 0, "avatar", Store.s(a, "avatar"),
						"begin_time", Store.s(a, "begin_time"), "location", Store.s(a, "location"), "replace_name", Store.s(a, "replace_name")));
			}
		}
		return Json.o("couny", out.size(), "list", out);
	}

	private Map<String, Object> act(String id) throws Fail {
		Map<String, Object> a = db.one("gact", "act_id", id);
		if (a == null) {
			throw new Fail(-4);
		}
		return a;
	}

	private Object actApply(Req r) throws Fail {
		Map<String, Object> a = act(r.s("act_id"));
		need(r, "uid");
		if (db.one("gact_appl", "act_id", Store.s(a, "act_id"), "uid", r.s("uid")) == null) {
			db.add("gact_appl", "act_id", Store.s(a, "act_id"), "uid", r.s("uid"), "inv_from", r.i("inv_from"));
		}
		return Accounts.ok();
	}

	/** GACT. */
	private Map<String, Object> gact(Map<String, Object> a, String uid) {
		List<Object> contacts = list();
		for (String c : Store.s(a, "contact_way").split(",")) {
			if (!c.isEmpty()) {
				contacts.add(c.contains("-") ? c : "联系方式-" + c);
			}
		}
		String id = Store.s(a, "act_id");
		return Json.o("act_id", id, "group_id", Store.s(a, "group_id"), "create_uid", Store.s(a, "create_uid"), "create_time", Store.s(a, "create_time"),
				"begin_time", Store.s(a, "begin_time"), "location", Store.s(a, "location"), "lat", Store.s(a, "lat"), "lng", Store.s(a, "lng"),
				"replace_name", Store.s(a, "replace_name"), "replace_desc", Store.s(a, "replace_desc"), "cost_female", Store.s(a, "cost_female"),
				"cost_male", Store.s(a, "cost_male"), "contact_way", contacts, "apply_num", db.all("gact_appl", "act_id", id).size(),
				"limit_type", Store.l(a, "limit_type"), "avatar", Store.s(a, "avatar"), "map", Store.s(a, "map"),
				"act_status", Store.parse(Store.s(a, "begin_time")) > System.currentTimeMillis() ? 1 : 2,
				"is_appl", db.one("gact_appl", "act_id", id, "uid", uid) != null);
	}

	private Object actInfo(Req r) throws Fail {
		Map<String, Object> a = act(r.s("act_id"));
		Map<String, Object> j = gact(a, r.s("uid"));
		List<Object> appl = list();
		for (Map<String, Object> m : db.all("gact_appl", "act_id", Store.s(a, "act_id"))) {
			appl.add(member(m, 0, 0));
		}
		Map<String, Object> g = db.one("group", "group_id", Store.s(a, "group_id"));
		j.putAll(Json.o("activity", gact(a, r.s("uid")), "group", groupInfo(g, r.s("uid")), "appl_user", appl));
		return j;
	}

	private Object createAct(Req r) throws Fail {
		Map<String, Object> g = group(r.s("group_id"));
		admin(r.s("uid"), g, 0);
		// GroupPublishActivity sends begin_time in milliseconds; the replies carry it as a date
		long begin = (long) r.d("begin_time");
		if (begin <= 0 || r.s("name").trim().isEmpty()) {
			throw new Fail(-4);
		}
		String id = db.next();
		String[] urls = { "", "" };
		for (int i = 0; i < Math.min(2, r.files.size()); i++) {
			String path = Media.OTHER + "gact" + id + "_" + i + ".jpg";
			srv.media.put(path, r.files.get(i));
			urls[i] = r.base + path;
		}
		db.add("gact", "act_id", id, "group_id", Store.s(g, "group_id"), "create_uid", r.s("uid"), "begin_time", Store.fmt(begin),
				"replace_name", r.s("name"), "replace_desc", r.s("desc"), "lat", r.s("lat"), "lng", r.s("lng"), "location", r.s("location"),
				"cost_female", r.s("cost_female"), "cost_male", r.s("cost_male"), "contact_way", r.s("contact_way"), "limit_type", r.i("limit_type"),
				"city_name", r.s("city_name"), "city_code", r.s("city_code"), "avatar", urls[0], "map", urls[1]);
		db.add("gact_appl", "act_id", id, "uid", r.s("uid"), "inv_from", 0);
		return Json.o("data", Json.o("act_id", id));
	}

	private Object actInvite(Req r) throws Fail {
		Map<String, Object> a = act(r.s("act_id"));
		Map<String, Object> g = group(Store.s(a, "group_id"));
		for (String uid : (r.s("to_uid") + "," + r.s("uid")).split(",")) {
			if (user(uid.trim()) != null && db.one("gact_appl", "act_id", Store.s(a, "act_id"), "uid", uid.trim()) == null) {
				note(INVITE_APPLY, uid.trim(), g, Store.s(a, "create_uid"), uid.trim(), "", "AUDIT", Store.s(a, "replace_name"));
			}
		}
		return Accounts.ok();
	}

	private Object actTimeline(Req r) throws Fail {
		Map<String, Object> g = group(r.s("group_id"));
		String gid = Store.s(g, "group_id");
		List<Object> out = list();
		for (Map<String, Object> a : db.all("gact", "group_id", gid)) {
			String id = Store.s(a, "act_id");
			List<Object> praise = list(), comments = list();
			for (Map<String, Object> p : db.all("gact_praise", "act_id", id)) {
				Map<String, Object> u = user(Store.s(p, "uid"));
				praise.add(Json.o("avatar", Store.s(u, "avatar"), "nickname", Store.s(u, "nickname"), "uid", Store.s(u, "uid")));
			}
			List<Map<String, Object>> cs = db.all("gact_comment", "act_id", id);
			for (int i = cs.size() - 1; i >= 0; i--) {
				Map<String, Object> c = cs.get(i);
				Map<String, Object> u = user(Store.s(c, "uid"));
				comments.add(Json.o("act_id", id, "avatar", Store.s(u, "avatar"), "content", Store.s(c, "content"), "create_time", Store.s(c, "create_time"),
						"delete_status", 0, "id", Store.s(c, "id"), "is_auth", Store.l(u, "is_auth"), "nickname", Store.s(u, "nickname"),
						"replace_content", Store.s(c, "content"), "to_nickname", Store.s(user(Store.s(c, "to_uid")), "nickname"),
						"to_uid", Store.s(c, "to_uid"), "uid", Store.s(c, "uid")));
			}
			List<Object> pics = list();
			for (String k : new String[] { "avatar", "map" }) {
				if (!Store.s(a, k).isEmpty()) {
					pics.add(Store.s(a, k));
				}
			}
			out.add(Json.o("act_id", id, "act_avatar", Store.s(a, "avatar"), "create_uid", Store.s(a, "create_uid"),
					"user_avatar", Store.s(user(Store.s(a, "create_uid")), "avatar"), "nickname", Store.s(user(Store.s(a, "create_uid")), "nickname"),
					"replace_name", Store.s(a, "replace_name"),
					"replace_desc", Store.s(a, "replace_desc"), "operate_time", Store.s(a, "create_time"), "begin_time", Store.s(a, "begin_time"),
					"location", Store.s(a, "location"), "isBeing", Store.parse(Store.s(a, "begin_time")) > System.currentTimeMillis() ? 1 : 0,
					"act_pic", Json.o("file_url", pics), "praise", praise, "comment", java.util.Collections.singletonList(comments)));
		}
		return Json.o("isNext", 0, "group", Json.o("group_id", gid, "nickname", Store.s(g, "nickname"), "avatar", Store.s(g, "avatar"),
				"background", Store.s(g, "avatar"), "hx_id", Store.s(g, "hx_id"), "isAtt", db.one("gfollow", "uid", r.s("uid"), "group_id", gid) != null),
				"list", out);
	}

	private Object applicants(Req r) throws Fail {
		Map<String, Object> a = act(r.s("act_id"));
		List<Object> out = list();
		for (Map<String, Object> m : db.all("gact_appl", "act_id", Store.s(a, "act_id"))) {
			out.add(member(m, r.d("lat"), r.d("lng")));
		}
		Map<String, Object> g = db.one("group", "group_id", Store.s(a, "group_id"));
		return Json.o("list", out, "count", out.size(), "role", role(r.s("uid"), g));
	}

	private Object actComment(Req r) throws Fail {
		act(r.s("act_id"));
		need(r, "uid");
		if (r.s("content").trim().isEmpty()) {
			throw new Fail(-4);
		}
		db.add("gact_comment", "act_id", r.s("act_id"), "uid", r.s("uid"), "to_uid", r.s("to_uid"), "content", r.s("content"));
		return Accounts.ok();
	}

	private Object actPraise(Req r) throws Fail {
		act(r.s("act_id"));
		need(r, "uid");
		if (db.remove("gact_praise", "act_id", r.s("act_id"), "uid", r.s("uid")) == 0) {
			db.add("gact_praise", "act_id", r.s("act_id"), "uid", r.s("uid"));
		}
		return Json.o("praise_num", db.all("gact_praise", "act_id", r.s("act_id")).size());
	}
}
