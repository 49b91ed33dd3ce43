// Stand-in for the app's backend (the hosts of core.api.ApiEndpoints); see StubServer and the README.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's backend (the hosts of core.api.ApiEndpoints): the endpoints the app's REST
 * classes call, computed from an in-memory store, uploaded media served back, the H5 pages, and the
 * SDK relays mounted at /_sdk/.
 */
public class StubServer implements HttpHandler {

	final Store db = new Store();
	final Media media = new Media();
	final Area[] areas;
	private final SdkRelay relay;
	private HttpServer server;

	StubServer() {
		areas = new Area[] { new Accounts(this), new Feed(this), new Groups(this), new Acts(this) };
		relay = new SdkRelay(this);
		// the newest version's package, offered by xlb/System/Info and the update relay (no real build here)
		media.put("h5/download/xunle.apk", ("xunle " + Accounts.LATEST_VERSION + " package").getBytes(StandardCharsets.UTF_8));
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.setExecutor(Executors.newCachedThreadPool());
		s.server.createContext("/", s);
		s.server.createContext("/_sdk/", s.relay);
		s.server.start();
		return s;
	}

	public static void main(String[] a) throws IOException {
		StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8090);
		System.out.println("StubServer on http://127.0.0.1:" + s.port() + "/  (set -Dxunle.host=http://127.0.0.1:" + s.port() + "/)");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The newest app version, also answered to the update relay. */
	public String latestVersionJson() {
		return Json.write(Json.o("version", Accounts.LATEST_VERSION, "version_code", Accounts.LATEST_CODE,
				"url", "http://127.0.0.1:" + port() + "/h5/download/xunle.apk", "update_desc", Accounts.UPDATE_DESC));
	}

	void registerIm(String user, String pwd) {
		relay.registerImUser(user, pwd);
	}

	void im(String hxId, String from, Map<String, Object> body) {
		relay.imFromServer(hxId, from, Json.write(body));
	}

	void push(String alias, Map<String, Object> payload, String title, String text) {
		relay.pushToAlias(alias, Json.write(payload), title, text);
	}

	/** Test hook standing in for the SMS gateway: the last code issued for (phone, type). */
	public String smsCode(String phone, String type) {
		synchronized (db) {
			Map<String, Object> r = db.one("sms", "phone", phone, "type", type);
			return r == null ? null : Store.s(r, "code");
		}
	}

	/** Test hook standing in for the payment provider's record: the newest order number of a user. */
	public String lastOrder(String uid) {
		synchronized (db) {
			return Store.s(db.one("order", "uid", uid), "out_trade_no");
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		try {
			Req r = Req.parse(ex);
			Object reply = null;
			synchronized (db) {
				if (!path.matches("xlb/(Login|login|register|Register|session)/.*")) {
					checkSession(r.s("sessid"));
				}
				for (Area a : areas) {
					reply = a.handle(path, r);
					if (reply != null) {
						break;
					}
				}
			}
			if (reply == null) {
				byte[] file = media.get(path);
				if (file == null) {
					file = Pages.page(path);
					if (file != null) {
						send(ex, 200, "text/html; charset=utf-8", file);
						return;
					}
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				send(ex, 200, path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".amr") ? "audio/amr" : "image/jpeg", file);
				return;
			}
			String text = reply instanceof String ? (String) reply : Json.write(reply);
			send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		} catch (Fail f) {
			send(ex, 200, "text/plain", String.valueOf(f.code).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A session that a newer login replaced: logged in elsewhere (-19). */
	private void checkSession(String sessid) throws Fail {
		Map<String, Object> sess = sessid.isEmpty() ? null : db.one("session", "sessid", sessid);
		if (sess != null && !sessid.equals(Store.s(db.one("user", "uid", Store.s(sess, "uid")), "sessid"))
				&& !Store.s(db.one("user", "uid", Store.s(sess, "uid")), "sessid").isEmpty()) {
			throw new Fail(-19);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** An error code answered as the bare negative integer the app's HttpUtil reads. */
	static final class Fail extends Exception {
		final int code;

		Fail(int code) {
			this.code = code;
		}
	}

	/** One request: form fields (query string, urlencoded or multipart body) and file parts. */
	static final class Req {
		final Map<String, String> p = new LinkedHashMap<String, String>();
		final List<byte[]> files = new ArrayList<byte[]>();
		final List<String> fileNames = new ArrayList<String>();
		String base;

		static Req parse(HttpExchange ex) throws IOException {
			Req r = new Req();
			String host = ex.getRequestHeaders().getFirst("Host");
			r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
			r.form(ex.getRequestURI().getRawQuery());
			byte[] body = read(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				r.multipart(body, type.substring(type.indexOf("boundary=") + 9));
			} else if (body.length > 0) {
				r.form(new String(body, StandardCharsets.UTF_8));
			}
			return r;
		}

		private void put(String k, String v) {
			k = k.trim();
			if (!p.containsKey(k)) {
				p.put(k, v);
			}
		}

		private void form(String q) {
			if (q == null || q.isEmpty()) {
				return;
			}
			for (String kv : q.split("&")) {
				int eq = kv.indexOf('=');
				put(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
			}
		}

		private void multipart(byte[] body, String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			String sep = "--" + boundary;
			int at = all.indexOf(sep);
			while (at >= 0) {
				int head = at + sep.length() + 2;
				int next = all.indexOf(sep, head);
				if (next < 0 || head >= all.length()) {
					break;
				}
				int split = all.indexOf("\r\n\r\n", head);
				String headers = all.substring(head, split);
				String data = all.substring(split + 4, next - 2);
				String name = attr(headers, "name");
				String file = attr(headers, "filename");
				if (file != null) {
					files.add(data.getBytes(StandardCharsets.ISO_8859_1));
					fileNames.add(file);
				} else if (name != null) {
					put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
				at = next;
			}
		}

		private static String attr(String headers, String name) {
			int i = headers.indexOf(" " + name + "=\"");
			if (i < 0) {
				i = headers.indexOf(";" + name + "=\"");
			}
			if (i < 0) {
				return null;
			}
			int start = i + name.length() + 3;
			return headers.substring(start, headers.indexOf('"', start));
		}

		private static String dec(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int i(String k) {
			try {
				return (int) Double.parseDouble(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		boolean has(String k) {
			return p.get(k) != null && p.get(k).length() > 0;
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
