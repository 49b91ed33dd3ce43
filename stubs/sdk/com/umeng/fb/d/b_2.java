// Stand-in for Umeng feedback under its obfuscated name (com.umeng.fb.d.b_2): one reply.
// k = content, n = type ("user_reply" or "dev_reply"), r = status ("not_sent", "sending", "sent"),
// q = time in ms.
package com.umeng.fb.d;

public class b_2 {
	public String k;
	public String n;
	public String r;
	public long q;
	final String uid;
	String serverId;

	public b_2(String content, String uid, String type, long time) {
		this.k = content;
		this.uid = uid;
		this.n = type;
		this.q = time;
		this.r = "sent";
	}
}
