// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk): registration, aliases and delivery
// through the replacement server's push relay (<xunle.host>_sdk/push/...). registerPush gets a
// regId from the server; aliases (kept here, and sent to the server once registered) are the
// addresses the server queues pushes under; a poller thread fetches them for this regId. Command
// results and pass-through messages reach the app's PushMessageReceiver as broadcasts on the main
// looper; a notification message (passThrough 0) is shown as a notification, as the push service
// shows it, and its broadcast is the notification's tap (its content PendingIntent).
package com.xiaomi.mipush.sdk;

import sdkrelay.Relay;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class MiPushClient {
	/** Result code of a command the server could not be reached for. */
	private static final long ERROR_SERVICE_UNAVAILABLE = 70000001L;
	private static final long POLL_INTERVAL_MS = 500;

	private static final Set<String> ALIASES = new LinkedHashSet<String>();
	private static volatile String regId;
	/** The running application: a new one replaces the old (Robolectric makes one per test). */
	private static volatile Context current;
	private static Thread poller;
	private static final AtomicInteger NOTIFICATIONS = new AtomicInteger();
	/** The last registration: one that failed (no server yet) is tried again when an alias is set, as the push service retries. */
	private static volatile Runnable registration;
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "mipush-worker");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * appId and appKey are ignored and only the package name reaches the server, whereas the
	 * MiPush SDK registers with the app's id and key.
	 */
	public static void registerPush(final Context context, String appId, String appKey) {
		final Context app = appContext(context);
		if (current != app) {
			// a new application is a new install here: it starts with no aliases of its own
			synchronized (ALIASES) {
				ALIASES.clear();
			}
		}
		current = app;
		registration = new Runnable() {
			@Override
			public void run() {
				try {
					regId = call("register", "pkg=" + enc(app.getPackageName())).trim();
				} catch (IOException e) {
					command(app, "register", null, ERROR_SERVICE_UNAVAILABLE, e.getMessage());
					return;
				}
				command(app, "register", regId, 0L, null);
				for (String alias : getAllAlias(app)) {
					sendAlias(app, alias, "set");
				}
				startPolling(app);
			}
		};
		WORKER.execute(registration);
	}

	public static void setAlias(final Context context, final String alias, String category) {
		synchronized (ALIASES) {
			ALIASES.add(alias);
		}
		final Context app = appContext(context);
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				if (regId != null) {
					sendAlias(app, alias, "set");
				} else if (registration != null) {
					registration.run();
				}
			}
		});
	}

	public static void unsetAlias(final Context context, final String alias, String category) {
		synchronized (ALIASES) {
			ALIASES.remove(alias);
		}
		final Context app = appContext(context);
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				if (regId != null) {
					sendAlias(app, alias, "unset");
				}
			}
		});
	}

	public static List<String> getAllAlias(Context context) {
		synchronized (ALIASES) {
			return new ArrayList<String>(ALIASES);
		}
	}

	private static void sendAlias(Context app, String alias, String op) {
		String command = op + "-alias";
		try {
			call("alias", "regId=" + enc(regId) + "&alias=" + enc(alias) + "&op=" + op);
			command(app, command, alias, 0L, null);
		} catch (IOException e) {
			command(app, command, alias, ERROR_SERVICE_UNAVAILABLE, e.getMessage());
		}
	}

	private static synchronized void startPolling(final Context app) {
		if (poller != null) {
			return;
		}
		poller = new Thread("mipush-poller") {
			@Override
			public void run() {
				while (true) {
					try {
						for (String line : call("poll", "regId=" + enc(regId)).split("\n")) {
							if (line.trim().length() > 0) {
								message(app, line.trim());
							}
						}
					} catch (IOException e) {
						Logger.log("push poll failed: " + e.getMessage());
					}
					try {
						Thread.sleep(POLL_INTERVAL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	private static void command(Context app, String command, String argument, long resultCode, String reason) {
		Intent intent = new Intent(PushMessageReceiver.ACTION);
		intent.putExtra("command", command);
		intent.putStringArrayListExtra("arguments", argument == null ? new ArrayList<String>()
				: new ArrayList<String>(Arrays.asList(argument)));
		intent.putExtra("resultCode", resultCode);
		intent.putExtra("reason", reason);
		broadcast(app, intent);
	}

	/** A relay line: form-encoded messageId, content, passThrough, title, description. */
	private static void message(Context app, String line) throws UnsupportedEncodingException {
		Intent intent = new Intent(PushMessageReceiver.ACTION);
		for (String pair : line.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
				String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				if (key.equals("passThrough")) {
					intent.putExtra(key, value.length() == 0 ? 0 : Integer.parseInt(value));
				} else {
					intent.putExtra(key.equals("msgId") ? "messageId" : key, value);
				}
			}
		}
		broadcast(app, intent);
	}

	private static void broadcast(final Context app, final Intent intent) {
		intent.setPackage(app.getPackageName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Context to = current != null ? current : app;
					if (intent.hasExtra("content") && intent.getIntExtra("passThrough", 0) == 0) {
						showNotification(to, intent);
					} else {
						to.sendBroadcast(intent);
					}
				} catch (RuntimeException e) {
					// the application that registered is gone (a host that runs several in one process)
					Logger.log("push dropped: " + e.getMessage());
				}
			}
		});
	}

	/** Shows a notification message with its title and description; tapping it sends the message to the receiver. */
	private static void showNotification(Context app, Intent message) {
		int id = NOTIFICATIONS.incrementAndGet();
		PendingIntent tap = PendingIntent.getBroadcast(app, id, message, PendingIntent.FLAG_UPDATE_CURRENT);
		int icon = app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
		Notification n = new Notification.Builder(app).setSmallIcon(icon).setContentTitle(message.getStringExtra("title"))
				.setContentText(message.getStringExtra("description")).setContentIntent(tap).setAutoCancel(true).build();
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
	}

	private static Context appContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	private static String enc(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	private static String call(String op, String form) throws IOException {
		return Relay.post("push/" + op, form);
	}
}
