/*
 * Checks small utility rules under Robolectric with a plain Application. These cover CryptoUtil's
 * Base64 decrypt, PlistParser on the bundled city list, date-to-constellation lookup, an empty
 * bank card, the crash handler installed by AppInitializer, and the state that ShareUtil hands to
 * WXEntryActivity.
 */
package com.daldania.xunle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.daldania.xunle.core.AppInitializer;
import com.daldania.xunle.model.FolderContents;
import com.daldania.xunle.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreUtilRulesTest {

	@Test
	public void flowerCostKeyFromServerSchemeDecodes() {
		String plain = "u1_u2_m9_20150101120000";
		String key = Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
		// decrypt returns the Base64-decoded UTF-8 text. Bad input and null give an empty string
		// instead of an exception.
		assertEquals(plain, CryptoUtil.decrypt(key));
		assertEquals("", CryptoUtil.decrypt("not base64!"));
		assertEquals("", CryptoUtil.decrypt(null));
	}

	@Test
	public void shippedCityListParsesToProvincesWithCities() throws Exception {
		ArrayList<FolderContents> provinces = PlistParser.parse(
				RuntimeEnvironment.getApplication().getAssets().open("citylist.plist"));
		// The asset holds 34 top-level entries, and the first is "北京". The loop keeps the last
		// entry whose name matches.
		assertEquals(34, provinces.size());
		assertEquals("北京", provinces.get(0).getFolderName());
		FolderContents guangdong = null;
		for (FolderContents p : provinces) {
			if ("广东".equals(p.getFolderName())) {
				guangdong = p;
			}
		}
		assertTrue(guangdong.getFileNames().contains("深圳"));
	}

	@Test
	public void constellationTakesFullDateOrPickerTail() {
		// Accepts either a full date or just a "-MM-DD" tail. The 19th and 20th of January fall on
		// either side of a sign boundary.
		assertEquals("金牛座", StringUtil.getConstellation("-05-12"));
		assertEquals("摩羯座", StringUtil.getConstellation("1990-01-19"));
		assertEquals("水瓶座", StringUtil.getConstellation("1990-01-20"));
	}

	@Test
	public void emptyBankCardIsInvalidNotACrash() {
		assertFalse(InputValidator.validateBankCard(RuntimeEnvironment.getApplication(), ""));
	}

	@Test
	public void crashHandlerWritesTheTraceUnderTheCrashFolder() throws Exception {
		AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
		// init installs the default uncaught-exception handler, which is called directly here. It
		// must write exactly one file under the crash folder, so that folder must start empty.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		File[] logs = new File(PathUtil.getRootDirectory() + "crash/").listFiles();
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("IllegalStateException: boom"));
	}

	@Test
	public void flowerNewsShareTellsWeChatEntryWhichTaskToReport() {
		// The loopback URL is never fetched. Sharing records the share type and news id in
		// WXEntryActivity's static fields for the WeChat callback to read.
		new ShareUtil(RuntimeEnvironment.getApplication()).shareNews("http://127.0.0.1/n7.html", "news", null, "n7");
		assertEquals(WXEntryActivity.SHARE_FLOWER, WXEntryActivity.SHARE_TYPE);
		assertEquals("n7", WXEntryActivity.NEWS_ID);
	}
}
