// Part of the SDK stand-ins: their one link to the replacement server's relays
// (<xunle.host>_sdk/<path>; see stubs/server/src/stubserver/SdkRelay.java), used by the Easemob, MiPush and
// Umeng feedback and update stand-ins.
package sdkrelay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class Relay {
	private Relay() {
	}

	/** POSTs a form to _sdk/path; returns the reply body, or throws when there is no server or it refuses. */
	public static String post(String path, String form) throws IOException {
		String[] reply = call(path, form);
		if (!reply[0].equals("200")) {
			throw new IOException("relay " + path + " answered " + reply[0]);
		}
		return reply[1];
	}

	/** POSTs a form to _sdk/path; returns {status, body}. */
	public static String[] call(String path, String form) throws IOException {
		String host = System.getProperty("xunle.host");
		if (host == null || host.length() == 0) {
			throw new IOException("no relay server: xunle.host is not set");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(host + (host.endsWith("/") ? "" : "/") + "_sdk/" + path)
				.openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			return new String[] { String.valueOf(status), buf.toString("UTF-8") };
		} finally {
			conn.disconnect();
		}
	}

	public static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One form-encoded record line as a map. */
	public static Map<String, String> parse(String line) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			for (String pair : line.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1),
							"UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return map;
	}
}
