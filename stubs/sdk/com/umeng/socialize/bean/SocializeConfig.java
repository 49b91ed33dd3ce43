// Stand-in for Umeng social (com.umeng.socialize.bean): the share configuration. No platform
// sign-in is set up here, so there is no handler for any request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
