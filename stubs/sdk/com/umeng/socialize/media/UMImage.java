// Stand-in for Umeng social (com.umeng.socialize.media): a picture to share, by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
