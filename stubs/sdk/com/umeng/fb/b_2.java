// Stand-in for Umeng feedback under its obfuscated name (com.umeng.fb.b_2): the sync listener.
package com.umeng.fb;

import java.util.List;

public interface b_2 {
	void onSendUserReply(List<com.umeng.fb.d.b_2> replies);

	void onReceiveDevReply(List<com.umeng.fb.d.b_2> replies);
}
