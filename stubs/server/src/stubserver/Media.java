// Stand-in for the app's backend (the hosts of core.api.ApiEndpoints); see StubServer and the README.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in backend: uploaded files by URL path. The size variants the app asks for
 * (N_150.jpg, N_300.jpg, N_640.jpg) are served from the stored N.jpg; video covers are a grey frame.
 */
final class Media {

	static final String AVATAR = "media/avatar/", PHOTO = "media/photo/", SHOOT_VIDEO = "media/shootvideo/",
			BACKGROUND = "media/background/", CHAT_IMG = "media/chatimg/", CHAT_VIDEO = "media/chatvideo/",
			CHAT_AUDIO = "media/chataudio/", DYNAMIC = "dynamic/", LIVE = "resource/activity/live/image/", OTHER = "media/other/";

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private byte[] cover;

	synchronized void put(String path, byte[] data) {
		files.put(path, data);
	}

	synchronized byte[] get(String path) {
		byte[] f = files.get(path);
		if (f == null) {
			f = files.get(path.replaceFirst("_(150|300|640)\\.jpg$", ".jpg"));
		}
		return f;
	}

	/** The tree of one user: dir + md5(uid)[0:2]/[2:4]/name, as ImageUrlUtil builds it. */
	static String userPath(String dir, String uid, String name) {
		String h = md5(uid.getBytes(StandardCharsets.UTF_8), true);
		return dir + h.substring(0, 2) + "/" + h.substring(2, 4) + "/" + name;
	}

	/** Chat media are sharded by their own name. */
	static String namePath(String dir, String name) {
		return dir + name.substring(0, 2) + "/" + name.substring(2, 4) + "/" + name;
	}

	/** Hex MD5; unpadded is BigInteger's form (Md5Utils.fileMd5), which names chat media. */
	static String md5(byte[] data, boolean padded) {
		try {
			String h = new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
			while (padded && h.length() < 32) {
				h = "0" + h;
			}
			return h;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized byte[] cover() {
		if (cover == null) {
			try {
				BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 64; x++) {
					for (int y = 0; y < 64; y++) {
						img.setRGB(x, y, 0x808080);
					}
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ImageIO.write(img, "jpg", bos);
				cover = bos.toByteArray();
			} catch (Exception e) {
				cover = new byte[0];
			}
		}
		return cover;
	}
}

/** Part of the stand-in backend: the H5 pages the app's WebViews open, in their plainest form. */
final class Pages {

	private Pages() {
	}

	static byte[] page(String path) {
		String title;
		String body;
		if (path.equals("xlb/Client/index")) {
			title = "寻乐协议";
			body = "<p>使用寻乐即表示您同意遵守本协议：文明交友，不发布违法信息，尊重他人隐私。</p>";
		} else if (path.startsWith("h5/faq/")) {
			title = "常见问题";
			body = "<h3>如何获得红豆？</h3><p>购买、完成任务或积分兑换。</p><h3>如何视频认证？</h3><p>在设置中录制一段视频并提交审核。</p>"
					+ "<p><a href=\"javascript:window.android.intentToFeedback()\">意见反馈</a></p>";
		} else if (path.startsWith("h5/download/") && path.endsWith(".html")) {
			title = "下载寻乐";
			body = "<p><a href=\"xunle.apk\">下载安卓版</a></p>";
		} else if (path.startsWith("h5/share/")) {
			title = "寻乐";
			body = "<p>寻乐：发现身边的朋友。</p>";
		} else {
			return null;
		}
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}
}
