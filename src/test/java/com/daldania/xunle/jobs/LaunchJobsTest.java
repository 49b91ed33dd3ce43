/*
 * Runs app start-up, version updates and session handling through the splash, main, tips and
 * version screens. Tests check where each screen navigates, the dialogs it shows, and the user and
 * preference state afterwards. launch() is the shared path: it builds the splash, declines the
 * update offer, follows the started intent and builds MainActivity from it. If launch.print is set
 * and a host was given, pointAtServer keeps that host instead of the local server, and the guest
 * test prints the view tree it reached using print.
 */
package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ServiceUtils;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.mediator.SystemMediator;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.HelpTipsActivity;
import com.daldania.xunle.view.MainActivity;
import com.daldania.xunle.view.MainActivityTest;
import com.daldania.xunle.view.SplashActivity;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.setting.CheckVersionActivity;
import com.daldania.xunle.view.setting.VersionDialogActivity;
import com.daldania.xunle.view.setting.VersionUpdateactivity;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Area A. With -Dxunle.host=URL -Dlaunch.print=true the guest launch runs against that server and prints
 * the view tree of the screen it reached.
 */
public class LaunchJobsTest extends JobTest {
	/**
	 * Read once when the class loads, before any pointAtServer call overwrites xunle.host with the
	 * local server's address.
	 */
	private static final String GIVEN_HOST = System.getProperty("xunle.host");
	/**
	 * Boolean.getBoolean is true only if the property is the string "true", in any case.
	 */
	private static final boolean PRINT = Boolean.getBoolean("launch.print");

	@Before
	@Override
	public void pointAtServer() throws Exception {
		// Both conditions must hold; otherwise every test runs against the local server.
		if (PRINT && GIVEN_HOST != null) {
			System.setProperty("xunle.host", GIVEN_HOST);
		} else {
			super.pointAtServer();
		}
		// Runs on both paths, before each test.
		new MainActivityTest().sandboxFlagsOff();
	}

	static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// The result of idleUntil is ignored, so if nothing starts within about 20 s this returns
		// null and the caller fails when it reads the intent.
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** The update dialog of the Umeng stand-in, once it shows. */
	static AlertDialog updateDialog() throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The latest alert dialog may exist but be closed, so both checks are needed
				// before its buttons are used.
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static MainActivity launch() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// the server's version is newer than this build: the splash offers it, and the user answers "not now"
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/**
	 * Prints one line per view, depth first, indented two spaces per level: for example, a visible
	 * TextView with id title and text "Hi" one level down prints as  TextView #title "Hi".
	 */
	static void print(View v, String indent, StringBuilder out) {
		out.append(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				// Ids that are not resources make getResourceEntryName throw, so the numeric id is
				// printed instead.
				out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException e) {
				out.append(" #").append(v.getId());
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" \"").append(((TextView) v).getText()).append('"');
		}
		out.append(v.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ", out);
			}
		}
	}

	@Test
	public void launchWithSavedUserReachesMainLoggedIn() throws Exception {
		String phone = newPhone();
		register(phone);
		// Logs into chat before the launch, which logs in again.
		String uid = ChatJobsTest.logInChat(phone).getUid(); // its chat session is up before the start logs in again
		UserMediator users = mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class);
		// Going offline and clearing filePath mean the launch has to log in again and reload the
		// media path, which the checks below look for.
		users.setOffline();
		ReflectionHelpers.setStaticField(ApiEndpoints.class, "filePath", null);
		launch();
		assertFalse(users.isOffline());
		assertEquals(uid, users.getUserId());
		// the message list's sent, received and system boxes
		assertEquals(3, mediator(MediatorManager.CHAT_MEDIATOR_KEY, com.daldania.xunle.mediator.ChatMediator.class).loadSessionList(uid).size());
		// the device was activated and the media paths came from the server's domain info
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PreferenceHelper.getBoolean2("active", false);
			}
		}));
		// The avatar media path is the server host followed by media/avatar/.
		assertEquals(System.getProperty("xunle.host") + "media/avatar/", ApiEndpoints.getFilePathFullUrl());
	}

	/** With the start's auto-login on, a login the server refuses still goes on to the main screen. */
	@Test
	public void failedAutoLoginStillReachesMain() throws Exception {
		// The flag is static, so finally resets it even when launch fails, keeping it off for
		// later tests.
		MainApplication.eventsEnabled = true;
		try {
			launch();
		} finally {
			MainApplication.eventsEnabled = false;
		}
	}

	/** The README's launch: as a guest from the launcher; a guest who publishes is sent to log in. */
	@Test
	public void launchAsGuestAndGetPromptedToLogIn() throws Exception {
		MainActivity main = launch();
		if (PRINT) {
			StringBuilder tree = new StringBuilder("Reached " + main.getClass().getName() + " against "
					+ System.getProperty("xunle.host") + "\n");
			print(main.getWindow().getDecorView(), "", tree);
			System.out.println(tree);
		}
		assertTrue(mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class).isOffline());
		((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("您当前还未登录", ((TextView) prompt.findViewById(R.id.infoTextView)).getText().toString());
		prompt.findViewById(R.id.okButton).performClick();
		assertEquals(LoginMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void olderClientIsMadeToUpdateAndTheApkIsFetched() throws Exception {
		logIn();
		SystemMediator system = mediator(MediatorManager.SYSTEM_MEDIATOR_KEY, SystemMediator.class);
		// Loads the server's version info before the version screens read it.
		system.refreshSystem("", RuntimeEnvironment.getApplication());
		CheckVersionActivity check = Robolectric.buildActivity(CheckVersionActivity.class).setup().get();
		assertEquals("1.0.3", ((TextView) check.findViewById(R.id.new_version_code_text)).getText().toString());
		// version 1 is below the oldest one the server still accepts: a forced update, no cancel
		VersionDialogActivity dialog = Robolectric.buildActivity(VersionDialogActivity.class).setup().get();
		// A forced update hides the cancel button, so download is the only choice.
		assertEquals(View.GONE, dialog.findViewById(R.id.button_cancel).getVisibility());
		dialog.findViewById(R.id.button_download).performClick();
		Intent download = shadowOf(dialog).getNextStartedActivity();
		assertEquals(VersionUpdateactivity.class.getName(), download.getComponent().getClassName());
		// The update screen is built from the download intent; the intent it starts next is the
		// installer's, typed as an APK.
		Intent install = nextStarted(Robolectric.buildActivity(VersionUpdateactivity.class, download).setup().get());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The apk_download preference records that the APK was fetched.
		assertTrue(PreferenceHelper.getBoolean2("apk_download", false));
	}

	/** A3/M6: Settings' update check shows the new version; "update now" hands the fetched APK to the installer. */
	@Test
	public void updateFromSettingsHandsTheApkToTheInstaller() throws Exception {
		logIn();
		launch();
		CheckVersionActivity check = Robolectric.buildActivity(CheckVersionActivity.class).setup().get();
		// The check is started by the view showing "Version", since it has no id.
		withText(check, "Version").performClick();
		AlertDialog dialog = updateDialog();
		assertEquals("最新版本：1.0.3\n修复问题，提升稳定性", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = nextStarted(check);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Reads the downloaded file at the install intent's path and compares its contents.
		assertEquals("xunle 1.0.3 package", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), "UTF-8"));
		// the closed splash's listeners do not enter MainActivity again
		assertNull(shadowOf(check).getNextStartedActivity());
	}

	@Test
	public void comingToTheForegroundRenewsAnEndedSession() throws Exception {
		final User me = logIn();
		// Keeps the current session id so the wait below can tell a renewed one from the old.
		final String old = PreferenceHelper.getString3("sessionId", "");
		new com.daldania.xunle.account.AccountServiceImpl().checkVersion(me.getUid()); // the server ends the session
		// With foreground false, building the next screen counts as coming to the foreground,
		// which renews the session.
		ServiceUtils.foreground = false;
		Robolectric.buildActivity(HelpTipsActivity.class).setup();
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String now = PreferenceHelper.getString3("sessionId", "");
				return !now.isEmpty() && !now.equals(old);
			}
		}));
	}

	@Test
	public void loginOnAnotherPhoneKicksThisOneOut() throws Exception {
		User me = logIn();
		final UserMediator users = mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class);
		HelpTipsActivity screen = Robolectric.buildActivity(HelpTipsActivity.class).setup().get();
		Thread.sleep(1500); // the chat login and its first poll
		// A direct chat login with the same credentials acts as the second phone, without a second
		// app.
		HttpURLConnection other = (HttpURLConnection) new URL(System.getProperty("xunle.host") + "_sdk/im/login").openConnection();
		other.setDoOutput(true);
		OutputStream out = other.getOutputStream();
		// Posts the user's chat id and the saved chat password as form fields.
		out.write(("user=" + me.getHxId() + "&pwd=" + PreferenceHelper.getString3("hxPsd", "")).getBytes("UTF-8"));
		out.close();
		assertEquals(200, other.getResponseCode());
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The kick-out is complete only when the user is offline and a dialog is showing.
				return users.isOffline() && ShadowDialog.getLatestDialog() != null;
			}
		}));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("该账号已经在其他设备登陆", ((TextView) dialog.findViewById(R.id.infoTextView)).getText().toString());
		dialog.findViewById(R.id.okButton).performClick();
		assertEquals(LoginMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Confirming the kick-out dialog opens the login screen and clears the saved chat
		// password.
		assertEquals("", PreferenceHelper.getString3("hxPsd", ""));
	}

	@Test
	public void tipsOverlayLeadsToMain() throws Exception {
		HelpTipsActivity tips = Robolectric.buildActivity(HelpTipsActivity.class).setup().get();
		// A tap on the overlay image starts MainActivity and finishes the tips screen.
		tips.findViewById(R.id.helpTipsImageView).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tips.isFinishing());
	}
}
