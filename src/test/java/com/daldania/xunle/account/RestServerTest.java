/*
 * Exercises the account, system and message REST classes against StubServer, running in the same
 * process. Each test registers fresh users with an SMS code. It then makes calls whose results
 * depend on state the server keeps, such as uploaded images and the current session.
 */
package com.daldania.xunle.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.Md5Utils;

import stubserver.StubServer;

/** The app's REST classes against the replacement server, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public class RestServerTest {

	/**
	 * Shared by all tests in the class and started only once. It uses port 0 so the system picks a
	 * free port.
	 */
	private static StubServer server;
	/**
	 * Counter that keeps numbers unique: the first register call makes 13800000001, the second
	 * 13800000002.
	 */
	private static int phones = 0;
	private final AccountServiceImpl accounts = new AccountServiceImpl();

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		System.setProperty("xunle.host", "http://127.0.0.1:" + server.port() + "/");
		// Cleared after the host property changes, so the endpoints cannot keep a base URL from an
		// earlier setup.
		ApiEndpoints.apiBaseUrl = null;
	}

	/** Register through the SMS code the server issued; the REST class logs in right after. */
	private User register() throws MCException {
		String phone = "1380000" + String.format("%04d", ++phones);
		accounts.logoutUser(phone);
		return accounts.register("", phone, Md5Utils.md5String("secret"), 1, "dev" + phone, 0, server.smsCode(phone, "1"),
				"", "", "", "", "", "", "");
	}

	@Test
	public void chatImageIsServedAtTheUrlTheAppBuilds() throws Exception {
		User a = register(), b = register();
		Map<String, String> domains = new SystemInfoApi().loadConfig(a.getUid());
		ApiEndpoints.setMainBaseUrl(domains.get("down_domain_name"));
		ApiEndpoints.setCachePath(domains.get("chat_img_path"));
		File img = File.createTempFile("chat", ".jpg");
		FileOutputStream out = new FileOutputStream(img);
		out.write("chat image".getBytes("UTF-8"));
		out.close();
		assertTrue(new MessageBoxApi().checkMessage(a.getUid(), b.getUid(), img.getPath(), MessageType.IMAGE_MESSAGE));
		// The uploaded image is looked up by its MD5. Both URL forms built from that name must
		// therefore return the bytes written above.
		String name = Md5Utils.fileMd5(img);
		assertTrue(Arrays.equals("chat image".getBytes("UTF-8"), HttpUtil.downloadBytes(ImageUrlUtil.getHeadImageUrl(name, false))));
		assertTrue(Arrays.equals("chat image".getBytes("UTF-8"), HttpUtil.downloadBytes(ImageUrlUtil.getHeadImageUrl(name, true))));
	}

	@Test
	public void sessionReplacedByANewerLoginIsLoggedInElsewhere() throws Exception {
		User user = register();
		String first = PreferenceHelper.getString3("sessionId", "");
		accounts.loginByAccount("", "1380000" + String.format("%04d", phones), Md5Utils.md5String("secret"), "", "dev2");
		// Putting back the session from before the second login makes the next call use the
		// session that login replaced.
		PreferenceHelper.saveString("sessionId", first);
		try {
			accounts.queryLocationName(user.getUid(), 0, 0);
			fail();
		} catch (MCException e) {
			assertEquals(-19, e.getErrorCode());
		}
	}

}
