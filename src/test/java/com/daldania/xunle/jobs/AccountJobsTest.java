/*
 * Drives the account screens under Robolectric against the test server from JobTest. It covers
 * phone login, registration by SMS code followed by the profile form, the SMS countdown across a
 * stop and restart, the agreement page, password reset and change, logout and feedback. Fields are
 * filled by view id, and results are checked through the next started activity, the newest toast
 * and the user mediator's state. Between tap sequences the static UnicodeUtil.lastClickTime is
 * reset to 0 or the test sleeps 900 ms, because the screens drop taps that come too quickly after
 * one another.
 */
package com.daldania.xunle.jobs;

import static com.daldania.xunle.jobs.LaunchJobsTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.UnicodeUtil;
import com.daldania.xunle.view.MainActivity;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.account.RegisterProfileActivity;
import com.daldania.xunle.view.common.WebviewActivity;
import com.daldania.xunle.view.setting.PasswordModifyActivity;
import com.daldania.xunle.view.setting.SettingPersonalActivity;
import com.daldania.xunle.view.umeng.ConversationActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Area B: the log-in screens, registration, passwords and log-out, down to the replacement server. */
public class AccountJobsTest extends JobTest {

	/**
	 * The user mediator, through which tests read login state and the current user id after screen
	 * actions.
	 */
	private static UserMediator users() {
		return mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class);
	}

	/**
	 * Polls with idleUntil until the newest toast's text equals text exactly. Callers assert the
	 * returned result is true.
	 */
	private static boolean toastSays(final String text) throws Exception {
		return idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(LoginMainActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static LoginMainActivity loginScreen() {
		ReflectionHelpers.setStaticField(UnicodeUtil.class, "lastClickTime", 0L); // taps of an earlier test
		// setup() runs the activity through create, start and resume, so its views are ready to
		// tap.
		return Robolectric.buildActivity(LoginMainActivity.class).setup().get();
	}

	private static void logInOnScreen(LoginMainActivity screen, String phone, String password) {
		// The tab is found by its text, and the main looper is idled so the tab's fields exist
		// before findViewById.
		withText(screen, "Login").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		type(screen, R.id.edittext_telephone, phone);
		type(screen, R.id.edittext_password, password);
		screen.findViewById(R.id.login_login_btn).performClick();
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		String phone = newPhone();
		// The account gets the password "secret", the one typed below.
		User me = register(phone);
		// Leaves the account registered but logged out, so isOffline turning false proves the
		// screen's login ran.
		users().setOffline();
		LoginMainActivity screen = loginScreen();
		logInOnScreen(screen, phone, "secret");
		// nextStarted comes from LaunchJobsTest and gives the intent the screen started, here the
		// main screen after login.
		assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertFalse(users().isOffline());
		assertEquals(me.getUid(), users().getUserId());
	}

	@Test
	public void wrongPasswordIsToldOnTheLoginScreen() throws Exception {
		String phone = newPhone();
		register(phone);
		LoginMainActivity screen = loginScreen();
		logInOnScreen(screen, phone, "wrong1");
		assertTrue(toastSays("密码不正确"));
		// On a wrong password the login screen stays open.
		assertFalse(screen.isFinishing());
	}

	/**
	 * Leaves the register tab with a phone entered and a code requested, waiting for the sent
	 * toast. The server issues the code only after this tap, so callers can then fill in code and
	 * password.
	 */
	private static LoginMainActivity registerScreen(String phone) throws Exception {
		LoginMainActivity screen = loginScreen();
		withText(screen, "Register").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		type(screen, R.id.register_tel, phone);
		screen.findViewById(R.id.register_tel_refresh).performClick();
		assertTrue(toastSays("验证码发送成功"));
		Thread.sleep(900); // the screen ignores taps closer than 0.8 s
		return screen;
	}

	@Test
	public void registerWithSmsCodeThenCompleteProfile() throws Exception {
		String phone = newPhone();
		LoginMainActivity screen = registerScreen(phone);
		// Reads the code the test server issued for this phone.
		type(screen, R.id.register_tel_code, server.smsCode(phone, "1"));
		type(screen, R.id.register_password, "secret");
		((CheckBox) screen.findViewById(R.id.checkbox_label)).setChecked(true);
		screen.findViewById(R.id.send_register_tel_code).performClick();
		Intent next = nextStarted(screen);
		assertEquals(RegisterProfileActivity.class.getName(), next.getComponent().getClassName());
		// The user is already online after the first step, before any profile is filled in.
		assertFalse(users().isOffline());

		// Building with the started intent hands the profile screen the extras the register screen
		// put in it.
		RegisterProfileActivity profile = Robolectric.buildActivity(RegisterProfileActivity.class, next).setup().get();
		profile.findViewById(R.id.register_image_head).performClick();
		ProfileJobsTest.pickPicture(profile);
		((EditText) profile.findViewById(R.id.register_nickname)).setText("小乐");
		((EditText) profile.findViewById(R.id.register_birthday)).setText("1995-05-01");
		profile.findViewById(R.id.radio_male).performClick();
		// Reset again, because the profile taps follow the register taps within the same short
		// interval.
		ReflectionHelpers.setStaticField(UnicodeUtil.class, "lastClickTime", 0L);
		profile.findViewById(R.id.send_register_profile).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // sex cannot change later: confirm
		assertTrue(toastSays("完善资料成功"));
		assertTrue(profile.isFinishing());
		// Called before the reads, so nickname, sex and avatar reflect the saved profile.
		users().refreshProfile(0, 0);
		assertEquals("小乐", users().getCurrentUser().getNickName());
		// radio_male is expected to store sex 1.
		assertEquals(1, users().getCurrentUser().getSex());
		assertFalse(users().getCurrentUser().getAvatar().isEmpty());
	}

	/** Leaving the register screen mid-countdown (to read the SMS) and coming back: the countdown runs on and the button comes back. */
	@Test
	public void smsCodeCountdownGoesOnAfterLeavingTheScreen() throws Exception {
		ReflectionHelpers.setStaticField(UnicodeUtil.class, "lastClickTime", 0L);
		// The controller is kept so the test can drive the lifecycle later.
		ActivityController<LoginMainActivity> controller = Robolectric.buildActivity(LoginMainActivity.class).setup();
		LoginMainActivity screen = controller.get();
		withText(screen, "Register").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		type(screen, R.id.register_tel, newPhone());
		screen.findViewById(R.id.register_tel_refresh).performClick();
		assertTrue(toastSays("验证码发送成功"));
		// Advances the main looper's clock by 5 s into the countdown.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		// Pausing, stopping, restarting and resuming acts out leaving the screen and coming back.
		controller.pause().stop().restart().start().resume();
		// By now 5 + 61 = 66 s of looper time have passed since the tap. The button must be
		// enabled again with its get-code text, even though the screen was stopped in between.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		assertTrue(screen.findViewById(R.id.register_tel_refresh).isEnabled());
		assertEquals(screen.getString(R.string.user_getcaptcha), ((TextView) screen.findViewById(R.id.register_tel_refresh)).getText().toString());
	}

	@Test
	public void wrongSmsCodeOrUntickedAgreementDoNotRegister() throws Exception {
		String phone = newPhone();
		LoginMainActivity screen = registerScreen(phone);
		type(screen, R.id.register_tel_code, "000000");
		type(screen, R.id.register_password, "secret");
		// The agreement box is still unticked, so the agreement toast must appear before the code
		// is checked.
		screen.findViewById(R.id.send_register_tel_code).performClick();
		assertTrue(toastSays("请先阅读并同意《用户协议》"));
		Thread.sleep(900);
		((CheckBox) screen.findViewById(R.id.checkbox_label)).setChecked(true);
		screen.findViewById(R.id.send_register_tel_code).performClick();
		assertTrue(toastSays("验证码不正确"));
		// A refused registration leaves the mediator on the guest id.
		assertEquals(UserMediator.GUEST_ID, users().getUserId());
	}

	@Test
	public void agreementOpensTheServersPage() throws Exception {
		LoginMainActivity screen = loginScreen();
		withText(screen, "Register").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		screen.findViewById(R.id.protol_textview).performClick();
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		// The agreement link is ApiEndpoints.clientIndexUrl, and the page fetched from it must
		// contain the agreement title.
		assertEquals(ApiEndpoints.clientIndexUrl(), web.getStringExtra("url"));
		assertTrue(new String(HttpUtil.downloadBytes(web.getStringExtra("url")), "UTF-8").contains("寻乐协议"));
	}

	@Test
	public void resetForgottenPasswordBySmsCode() throws Exception {
		String phone = newPhone();
		register(phone);
		LoginMainActivity screen = loginScreen();
		withText(screen, "Login").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		screen.findViewById(R.id.find_password_textview).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// "12345" is not a valid phone, so the code request must be refused by a toast before any
		// progress dialog is shown.
		type(screen, R.id.reset_tel_edittext, "12345");
		screen.findViewById(R.id.reset_code_button).performClick();
		assertTrue(toastSays("请输入正确的手机号"));
		// Passes whether no dialog was ever created or the last one is already hidden.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		Thread.sleep(900);
		type(screen, R.id.reset_tel_edittext, phone);
		screen.findViewById(R.id.reset_code_button).performClick();
		assertTrue(toastSays("验证码发送成功"));
		Thread.sleep(900);
		// An arbitrary code is tried first, so the reset must be refused before the issued code is
		// used.
		type(screen, R.id.reset_code_edittext, "000000");
		type(screen, R.id.reset_passworid_edittext, "newsecret");
		screen.findViewById(R.id.reset_password_finish_button).performClick();
		assertTrue(toastSays("验证码不正确"));
		Thread.sleep(900);
		type(screen, R.id.reset_code_edittext, server.smsCode(phone, "2"));
		screen.findViewById(R.id.reset_password_finish_button).performClick();
		assertTrue(toastSays("密码重置成功"));
		// The login call itself is the check: the new password must be accepted.
		users().login(phone, "newsecret");
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		String phone = newPhone();
		register(phone);
		users().login(phone, "secret");
		PasswordModifyActivity screen = Robolectric.buildActivity(PasswordModifyActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.edittext_old)).setText("wrong1");
		((EditText) screen.findViewById(R.id.edittext_new)).setText("secret2");
		((EditText) screen.findViewById(R.id.edittext_confirm)).setText("secret2");
		withText(screen, "Confirm").performClick();
		assertTrue(toastSays("密码不正确"));
		((EditText) screen.findViewById(R.id.edittext_old)).setText("secret");
		// The token is taken before the change, so its later difference shows that a successful
		// change issues a new token.
		String token = PreferenceHelper.getString3("userToken", "");
		withText(screen, "Confirm").performClick();
		assertTrue(toastSays(screen.getString(R.string.setting_password_modify_success)));
		assertTrue(screen.isFinishing());
		assertFalse(token.equals(PreferenceHelper.getString3("userToken", "")));
		users().login(phone, "secret2");
	}

	@Test
	public void logOutEndsTheSessionAndOpensLogin() throws Exception {
		logIn();
		SettingPersonalActivity settings = Robolectric.buildActivity(SettingPersonalActivity.class).setup().get();
		withText(settings, "Logout").performClick();
		assertEquals(LoginMainActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		assertTrue(users().isOffline());
		assertEquals(UserMediator.GUEST_ID, users().getUserId());
		// Logout also clears the stored sessionId to "".
		assertEquals("", PreferenceHelper.getString3("sessionId", ""));
	}

	@Test
	public void feedbackFromTheLoginScreen() throws Exception {
		LoginMainActivity screen = loginScreen();
		withText(screen, "Feedback").performClick();
		// Feedback is reachable without logging in and opens ConversationActivity.
		assertEquals(ConversationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
