// Stand-in for the QQ SDK (com.tencent.tauth): QQ sign-in is not here, so no session ever starts;
// logout ends none.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
	public void logout(Context context) {
	}
}
