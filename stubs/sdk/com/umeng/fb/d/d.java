// Stand-in for Umeng feedback under its obfuscated name (com.umeng.fb.d.d): the user info
// (e()/a() the contact map, f()/b() the remark map).
package com.umeng.fb.d;

import java.util.Map;

public class d {
	private Map<String, String> contact;
	private Map<String, String> remark;

	public d() {
	}

	public Map<String, String> e() {
		return contact;
	}

	public void a(Map<String, String> contact) {
		this.contact = contact;
	}

	public Map<String, String> f() {
		return remark;
	}

	public void b(Map<String, String> remark) {
		this.remark = remark;
	}
}
