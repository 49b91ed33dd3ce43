// Stand-in for Umeng social (com.umeng.socialize.sso): a sign-in handler of one platform.
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {
	void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
