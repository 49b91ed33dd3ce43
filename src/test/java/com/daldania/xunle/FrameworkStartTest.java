/*
 * Tests the real application startup: by the time the test body runs, the framework has already
 * registered its preference, alarm, profile and chat services with AppUtils. A message key added
 * to the chat service must still be found after stop and start, while a key never added is not.
 */
package com.daldania.xunle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belrevex.mobile.android.app.AppUtils;
import com.belrevex.mobile.core.config.api.IPreferenceManager;
import com.daldania.xunle.service.IChatUserInfoManagementService;
import com.daldania.xunle.service.IXunleAlarmMonitorService;
import com.daldania.xunle.service.profile.IProfileManagementService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the manifest's application, MainApplication, which starts XunleFramework in XunleApplication.onCreate. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkStartTest {

	@Test
	public void startRegistersModulesAndChatKeysSurviveRestart() {
		XunleFramework framework = ((XunleApplication) RuntimeEnvironment.getApplication()).getFramework();
		assertNotNull(AppUtils.getService(IPreferenceManager.class));
		assertNotNull(AppUtils.getService(IXunleAlarmMonitorService.class));
		assertNotNull(AppUtils.getService(IProfileManagementService.class));
		IChatUserInfoManagementService chat = AppUtils.getService(IChatUserInfoManagementService.class);
		chat.addMessageKey("msg-1");
		assertTrue(chat.existsMsgKey("msg-1"));

		framework.stop();
		framework.start();
		// The lookup is repeated because stopping unregisters services. The key has to come from
		// what the restarted service holds, not from the old object.
		chat = AppUtils.getService(IChatUserInfoManagementService.class);
		assertTrue(chat.existsMsgKey("msg-1"));
		assertFalse(chat.existsMsgKey("msg-2"));
	}
}
