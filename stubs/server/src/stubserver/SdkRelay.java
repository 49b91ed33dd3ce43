// Server side of the SDK stand-ins (stubs/sdk), mounted by StubServer at /_sdk/. State in memory.
// Requests are form-encoded (POST body or query); replies are text/plain, one record a line, each
// record form-encoded. Endpoints:
//   im/login user,pwd -> token (403 bad user/password); a new login ends the older session
//   im/logout token; im/send token + message fields (msgid,to,chat,type,time,s.*,b.*,txt) -> "ok"
//   im/poll token -> queued messages (each with from=); 409 when the user logged in elsewhere,
//   401 for a session the relay does not know (send answers the same)
//   push/register -> regId; push/alias regId,alias,op=set|unset; push/poll regId -> messages of its aliases
//   push/send alias,content[,passThrough,title,description] (for tests; pushToAlias sends the server's pushes with
//   passThrough 0, a notification message, with its title and description)
//   fb/reply conv,uid,content,time -> reply id; fb/dev conv,content (a developer's answer) -> reply id;
//   fb/sync conv -> every reply (id,type,content,time,uid); fb/user uid + c.* (contact), r.* (remark)
//   update -> StubServer.latestVersionJson()
// The server itself sends IM messages too (imFromServer): received say-hi and group notices.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SdkRelay implements HttpHandler {
	private final StubServer server;
	private final Map<String, String> imPasswords = new HashMap<String, String>();
	private final Map<String, String> imSessions = new HashMap<String, String>();
	private final Map<String, String> imTokens = new HashMap<String, String>();
	private final Set<String> imReplacedTokens = new HashSet<String>();
	private final Map<String, List<String>> imQueues = new HashMap<String, List<String>>();
	private final Map<String, Set<String>> pushRegAliases = new HashMap<String, Set<String>>();
	private final Map<String, List<String>> pushQueues = new HashMap<String, List<String>>();
	private final Map<String, List<String>> fbReplies = new HashMap<String, List<String>>();
	private final Map<String, String> fbUsers = new HashMap<String, String>();

	public SdkRelay(StubServer server) {
		this.server = server;
	}

	public synchronized void registerImUser(String user, String pwd) {
		imPasswords.put(user, pwd);
	}

	/** Queues an IM text message from the server to an IM user; its "body" attribute carries the app's JSON. */
	public synchronized void imFromServer(String to, String from, String body) {
		queue(imQueues, to, "from=" + enc(from) + "&msgid=" + UUID.randomUUID() + "&to=" + enc(to) + "&chat=Chat&type=TXT&time="
				+ System.currentTimeMillis() + "&s.body=" + enc(body));
	}

	/** Queues a notification push for the devices that set this alias (kept until one of them polls). */
	public void pushToAlias(String alias, String payload, String title, String description) {
		queuePush(alias, "content=" + enc(payload) + "&passThrough=0&title=" + enc(title) + "&description=" + enc(description));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String op = ex.getRequestURI().getPath().substring("/_sdk/".length());
		String raw = readBody(ex);
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			raw = raw.length() == 0 ? query : raw + "&" + query;
		}
		Map<String, String> p = parse(raw);
		int status = 200;
		String body;
		synchronized (this) {
			if (op.equals("im/login")) {
				String pwd = imPasswords.get(p.get("user"));
				if (pwd == null || !pwd.equals(p.get("pwd"))) {
					status = 403;
					body = "invalid user or password";
				} else {
					String old = imSessions.get(p.get("user"));
					if (old != null) {
						imTokens.remove(old);
						imReplacedTokens.add(old);
					}
					body = UUID.randomUUID().toString();
					imSessions.put(p.get("user"), body);
					imTokens.put(body, p.get("user"));
				}
			} else if (op.equals("im/logout")) {
				String user = imTokens.remove(p.get("token"));
				if (user != null) {
					imSessions.remove(user);
				}
				body = "ok";
			} else if (op.equals("im/send") || op.equals("im/poll")) {
				String user = imTokens.get(p.get("token"));
				if (user == null) {
					status = imReplacedTokens.contains(p.get("token")) ? 409 : 401;
					body = status == 409 ? "logged in elsewhere" : "no such session";
				} else if (op.equals("im/poll")) {
					body = drain(imQueues, user);
				} else {
					String line = "from=" + enc(user) + "&" + raw.replaceAll("(^|&)token=[^&]*", "");
					if ("GroupChat".equals(p.get("chat"))) {
						for (String member : imPasswords.keySet()) {
							if (!member.equals(user)) {
								queue(imQueues, member, line);
							}
						}
					} else {
						queue(imQueues, p.get("to"), line);
					}
					body = "ok";
				}
			} else if (op.equals("push/register")) {
				body = "r" + UUID.randomUUID().toString().replace("-", "");
				pushRegAliases.put(body, new LinkedHashSet<String>());
			} else if (op.equals("push/alias") || op.equals("push/poll")) {
				Set<String> aliases = pushRegAliases.get(p.get("regId"));
				if (aliases == null) {
					status = 404;
					body = "unknown regId";
				} else if (op.equals("push/poll")) {
					StringBuilder sb = new StringBuilder();
					for (String alias : aliases) {
						sb.append(drain(pushQueues, alias));
					}
					body = sb.toString();
				} else {
					if ("unset".equals(p.get("op"))) {
						aliases.remove(p.get("alias"));
					} else {
						aliases.add(p.get("alias"));
					}
					body = "ok";
				}
			} else if (op.equals("push/send")) {
				queuePush(p.get("alias"), "content=" + enc(p.get("content")) + "&passThrough="
						+ (p.containsKey("passThrough") ? enc(p.get("passThrough")) : "0") + "&title="
						+ enc(p.get("title")) + "&description=" + enc(p.get("description")));
				body = "ok";
			} else if (op.equals("fb/reply") || op.equals("fb/dev")) {
				boolean dev = op.equals("fb/dev");
				body = addFeedback(p.get("conv"), dev ? "dev_reply" : "user_reply", p.get("content"),
						dev ? String.valueOf(System.currentTimeMillis()) : p.get("time"), dev ? "" : p.get("uid"));
			} else if (op.equals("fb/sync")) {
				List<String> replies = fbReplies.get(p.get("conv"));
				StringBuilder sb = new StringBuilder();
				if (replies != null) {
					for (String r : replies) {
						sb.append(r).append('\n');
					}
				}
				body = sb.toString();
			} else if (op.equals("fb/user")) {
				fbUsers.put(p.get("uid"), raw);
				body = "ok";
			} else if (op.equals("update")) {
				body = server.latestVersionJson();
			} else {
				status = 404;
				body = "unknown relay " + op;
			}
		}
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized void queuePush(String alias, String line) {
		queue(pushQueues, alias, line + "&msgId=" + UUID.randomUUID().toString());
	}

	private String addFeedback(String conv, String type, String content, String time, String uid) {
		List<String> replies = fbReplies.get(conv);
		if (replies == null) {
			replies = new ArrayList<String>();
			fbReplies.put(conv, replies);
		}
		replies.add("id=" + replies.size() + "&type=" + type + "&content=" + enc(content) + "&time=" + enc(time)
				+ "&uid=" + enc(uid));
		return String.valueOf(replies.size() - 1);
	}

	private static void queue(Map<String, List<String>> queues, String key, String line) {
		List<String> q = queues.get(key);
		if (q == null) {
			q = new ArrayList<String>();
			queues.put(key, q);
		}
		q.add(line);
	}

	private static String drain(Map<String, List<String>> queues, String key) {
		List<String> q = queues.remove(key);
		StringBuilder sb = new StringBuilder();
		if (q != null) {
			for (String line : q) {
				sb.append(line).append('\n');
			}
		}
		return sb.toString();
	}

	private static String readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}

	private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
