// Stand-in for Umeng feedback under its obfuscated name (com.umeng.fb.a_2): the feedback agent.
// a(id) finds a conversation, b() starts a new one, d()/a(d) the user info, n() uploads it to the
// replacement server, f() opens the feedback screen registered through com.umeng.fb.f.b_2, j()
// (feedback push) has nothing to switch on.
package com.umeng.fb;

import sdkrelay.Relay;
import android.content.Context;
import android.content.Intent;

import com.umeng.fb.d.d;

import java.io.IOException;
import java.util.Map;

public class a_2 {
	private static d userInfo;
	private final Context context;

	public a_2(Context context) {
		this.context = context;
	}

	public com.umeng.fb.d.a_2 a(String id) {
		return com.umeng.fb.d.a_2.find(id);
	}

	public com.umeng.fb.d.a_2 b() {
		return com.umeng.fb.d.a_2.create();
	}

	public void j() {
	}

	public d d() {
		return userInfo;
	}

	public void a(d info) {
		userInfo = info;
	}

	/** The "uid" of the user info's contact, or "" when none is set. */
	public static String userId() {
		d info = userInfo;
		String uid = info == null || info.e() == null ? null : info.e().get("uid");
		return uid == null ? "" : uid;
	}

	public boolean n() {
		d info = userInfo;
		if (info == null) {
			return false;
		}
		StringBuilder form = new StringBuilder("uid=").append(Relay.enc(userId()));
		appendAll(form, "c.", info.e());
		appendAll(form, "r.", info.f());
		try {
			Relay.post("fb/user", form.toString());
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void appendAll(StringBuilder form, String prefix, Map<String, String> map) {
		if (map != null) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				form.append('&').append(Relay.enc(prefix + e.getKey())).append('=').append(Relay.enc(e.getValue()));
			}
		}
	}

	public void f() {
		Class<?> screen = com.umeng.fb.f.b_2.a(context).screen();
		if (screen != null) {
			context.startActivity(new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
