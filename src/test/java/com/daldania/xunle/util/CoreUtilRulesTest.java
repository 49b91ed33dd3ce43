package com.daldania.xunle.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreUtilRulesTest {

	@Test
	public void flowerCostKeyFromServerSchemeDecodes() {
		String plain = "u1_u2_m9_20150101120000";
		String key = Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
		assertEquals(plain, CryptoUtil.decrypt(key));
		assertEquals("", CryptoUtil.decrypt("not base64!"));
		assertEquals("", CryptoUtil.decrypt(null));
	}

	@Test
	public void constellationTakesFullDateOrPickerTail() {
		assertEquals("金牛座", StringUtil.getConstellation("-05-12"));
		assertEquals("摩羯座", StringUtil.getConstellation("1990-01-19"));
		assertEquals("水瓶座", StringUtil.getConstellation("1990-01-20"));
	}
}
