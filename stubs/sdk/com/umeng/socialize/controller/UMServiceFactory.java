// Stand-in for Umeng social (com.umeng.socialize.controller): gives the share service for a descriptor.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = SERVICES.get(descriptor);
		if (service == null) {
			service = new Service();
			SERVICES.put(descriptor, service);
		}
		return service;
	}

	private static class Service implements UMSocialService {
		private final SocializeConfig config = new SocializeConfig();
		private String content;
		private UMImage media;

		@Override
		public SocializeConfig getConfig() {
			return config;
		}

		@Override
		public void setShareContent(String content) {
			this.content = content;
		}

		@Override
		public void setShareMedia(UMImage media) {
			this.media = media;
		}

		/**
		 * forceShowBoard has no effect here: the chooser always opens, while in Umeng the flag
		 * governs whether its share board shows.
		 */
		@Override
		public void openShare(Activity activity, boolean forceShowBoard) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, content);
			activity.startActivity(Intent.createChooser(send, "分享到"));
		}
	}
}
