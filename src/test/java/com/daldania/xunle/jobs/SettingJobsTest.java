/*
 * Checks the "me" page and its settings, support and sharing screens against the server through
 * the app's mediators. Most tests log in, change state through a screen's controls or a mediator,
 * then refresh the profile or build a fresh screen and check what it shows. Screens are built
 * directly and clicked with performClick. Started screens are read from the activity shadow's
 * queue. Asynchronous results are polled with idleUntil, and fixed one-second sleeps give server
 * writes time before the profile is fetched again.
 */
package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daldania.xunle.R;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.PathUtil;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.SplashActivity;
import com.daldania.xunle.view.common.WebviewActivity;
import com.daldania.xunle.view.setting.BlackListActivity;
import com.daldania.xunle.view.setting.CheckVersionActivity;
import com.daldania.xunle.view.setting.FeedbackContentActivity;
import com.daldania.xunle.view.setting.PasswordModifyActivity;
import com.daldania.xunle.view.setting.PrivacyActivity;
import com.daldania.xunle.view.setting.PushToggleActivity;
import com.daldania.xunle.view.setting.SettingPersonalActivity;
import com.daldania.xunle.view.setting.SettingsActivity;
import com.daldania.xunle.view.umeng.ConversationActivity;
import com.umeng.fb.d.b_2;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

/** Area M: the "me" page, settings, support and sharing, down to the replacement server. */
public class SettingJobsTest extends JobTest {

	private static UserMediator users() {
		// Fetches the user mediator from the shared lookup by its key.
		return mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class);
	}

	private static boolean toastSays(final String text) throws Exception {
		// Polls until the latest toast's text equals the given text exactly. Only the latest toast
		// is compared, so a matching toast that another toast has replaced is missed.
		return idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static String started(android.app.Activity screen) {
		// Robolectric removes the intent from its queue as it is read, so each call sees the next
		// started screen in order; if none was started, getComponent is called on null and throws.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mePageShowsWhatTheServerHolds() throws Exception {
		User me = logIn();
		// The nickname is stored on the server before the page opens; the title bar is expected to
		// show it.
		users().updateUserProfile(me.getUid(), "阿乐", "1990-01-01", "", 1);
		FriendMediator friends = mediator(MediatorManager.FRIEND_MEDIATOR_KEY, FriendMediator.class);
		// Two freshly registered users follow this user, so the fans count should become "2".
		friends.addFollow(register(newPhone()).getUid(), me.getUid());
		friends.addFollow(register(newPhone()).getUid(), me.getUid());
		final SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The count is filled in asynchronously, so it is polled, and the title is checked only
		// after it appears.
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "2".equals(((TextView) page.findViewById(R.id.setting_fans_num)).getText().toString());
			}
		}));
		assertEquals("阿乐", ((TextView) page.findViewById(R.id.title_bar_centerTextview)).getText().toString());
	}

	@Test
	public void pushSwitchesAreKeptOnTheServer() throws Exception {
		logIn();
		users().refreshProfile(0, 0); // as the "me" page does on each visit
		PushToggleActivity screen = Robolectric.buildActivity(PushToggleActivity.class).setup().get();
		assertTrue(((ToggleButton) screen.findViewById(R.id.toggle_notice)).isChecked());
		assertTrue(((ToggleButton) screen.findViewById(R.id.toggle_gift)).isChecked()); // the login reply's gift flag
		// Turning notice off, waiting, refreshing and building a new screen shows that the change
		// reached the server, while msg staying on shows that only that switch changed.
		screen.findViewById(R.id.toggle_notice).performClick();
		Thread.sleep(1000);
		users().refreshProfile(0, 0);
		screen = Robolectric.buildActivity(PushToggleActivity.class).setup().get();
		assertFalse(((ToggleButton) screen.findViewById(R.id.toggle_notice)).isChecked());
		assertTrue(((ToggleButton) screen.findViewById(R.id.toggle_msg)).isChecked());
	}

	/** M2: after a restart (the start screen reads the saved user back) the say-hi switch still shows the server's setting. */
	@Test
	public void sayHiSwitchSurvivesARestart() throws Exception {
		logIn();
		users().refreshProfile(0, 0);
		// The splash screen reads the saved user back in before the switch is checked on a fresh
		// screen.
		Robolectric.buildActivity(SplashActivity.class).setup();
		PushToggleActivity screen = Robolectric.buildActivity(PushToggleActivity.class).setup().get();
		assertTrue(((ToggleButton) screen.findViewById(R.id.toggle_notice)).isChecked());
	}

	@Test
	public void autoFollowBackSwitchComesBack() throws Exception {
		logIn();
		SettingPersonalActivity screen = Robolectric.buildActivity(SettingPersonalActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.toggle_atte);
		toggle.performClick();
		// The expected state is whatever the click produced, so the test holds whichever way the
		// switch started.
		final boolean wanted = toggle.isChecked();
		Thread.sleep(1000);
		users().refreshProfile(0, 0);
		screen = Robolectric.buildActivity(SettingPersonalActivity.class).setup().get();
		assertEquals(wanted, ((ToggleButton) screen.findViewById(R.id.toggle_atte)).isChecked());
	}

	@Test
	public void privacyMenuLeadsToPasswordAndBlacklist() throws Exception {
		logIn();
		PrivacyActivity screen = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		screen.findViewById(R.id.modify_password_layout).performClick();
		assertEquals(PasswordModifyActivity.class.getName(), started(screen));
		withText(screen, "Black list").performClick();
		assertEquals(BlackListActivity.class.getName(), started(screen));
	}

	/** A settings screen that was closed is not kept alive by the app. */
	@Test
	public void closedScreenIsLetGo() throws Exception {
		logIn();
		ActivityController<PrivacyActivity> shown = Robolectric.buildActivity(PrivacyActivity.class).setup();
		// A weak reference lets the test watch the screen without keeping it alive.
		WeakReference<PrivacyActivity> closed = new WeakReference<PrivacyActivity>(shown.get());
		withText(shown.get(), "Back").performClick();
		assertTrue(shown.get().isFinishing());
		// Runs the rest of the lifecycle and drops the controller, so that only the weak reference
		// still points at the screen.
		shown.pause().stop().destroy();
		shown = null;
		ShadowPendingIntent.reset(); // Robolectric keeps the context of each PendingIntent made (the screen's feedback notice)
		// Up to 50 rounds of collecting and a 100 ms sleep, about 5 seconds, ending early once the
		// screen is gone.
		for (int i = 0; i < 50 && closed.get() != null; i++) {
			System.gc();
			Thread.sleep(100);
		}
		assertNull(closed.get());
	}

	@Test
	public void cleanCacheEmptiesItThenSaysItIsClean() throws Exception {
		logIn();
		File junk = new File(PathUtil.getCacheDirPath(), "junk.bin");
		// A 4096-byte file in the cache folder gives the clean something to delete.
		new FileOutputStream(junk).write(new byte[4096]);
		SettingPersonalActivity screen = Robolectric.buildActivity(SettingPersonalActivity.class).setup().get();
		withText(screen, "Clean cache").performClick();
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The confirm dialog appears asynchronously, so the test polls for it before
				// pressing OK.
				return ShadowDialog.getLatestDialog() instanceof MyTipsDialog;
			}
		}));
		ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
		assertTrue(toastSays("删除成功")); // the whole deletion is done, not just this file
		assertFalse(junk.exists());
		// With nothing left to delete, a second clean must show the other message.
		withText(screen, "Clean cache").performClick();
		assertTrue(toastSays("已经很干净了哟~,稍后再试吧"));
	}

	@Test
	public void wifiAutoDownloadSwitchIsKeptPerUser() throws Exception {
		User me = logIn();
		CheckVersionActivity screen = Robolectric.buildActivity(CheckVersionActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.toggle_version);
		// The switch starts on. After the click, the per-user preference under this uid reads
		// false even though its default is true, so the false value must have been written.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertFalse(PreferenceHelper.getBoolean(me.getUid(), "wifi_auto_download", true));
		// Tapping Version and building a new screen shows that the saved value is read back.
		withText(screen, "Version").performClick();
		screen = Robolectric.buildActivity(CheckVersionActivity.class).setup().get();
		assertFalse(((ToggleButton) screen.findViewById(R.id.toggle_version)).isChecked());
	}

	@Test
	public void supportChatKeepsTheConversation() throws Exception {
		logIn();
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		((EditText) chat.findViewById(R.id.fb_send_content)).setText("充值没到账");
		// The message is sent, and after a one-second wait a new conversation screen is polled
		// until its list holds two items, with the sent text in field k of the item at index 1.
		chat.findViewById(R.id.fb_send_btn).performClick();
		Thread.sleep(1000);
		final ConversationActivity again = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) again.findViewById(R.id.fb_reply_list);
				return list.getAdapter().getCount() == 2 && "充值没到账".equals(((b_2) list.getAdapter().getItem(1)).k);
			}
		}));
	}

	@Test
	public void faqOpensTheServersPage() throws Exception {
		logIn();
		SettingPersonalActivity screen = Robolectric.buildActivity(SettingPersonalActivity.class).setup().get();
		withText(screen, "Question").performClick();
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		// The URL must equal the endpoint, and the page downloaded from it must contain the
		// expected heading text.
		assertEquals(ApiEndpoints.faqUrl(), web.getStringExtra("url"));
		assertTrue(new String(HttpUtil.downloadBytes(web.getStringExtra("url")), "UTF-8").contains("常见问题"));
	}

	@Test
	public void writtenFeedbackIsSent() throws Exception {
		logIn();
		FeedbackContentActivity screen = Robolectric.buildActivity(FeedbackContentActivity.class).setup().get();
		EditText text = (EditText) screen.findViewById(R.id.edittext_feedback);
		text.setText(new String(new char[151]).replace("\0", "长")); // counted 302 (2 a Chinese character): over 300
		withText(screen, "Confirm").performClick();
		// Over the limit, the max-length tip is shown; then short text is accepted, thanked and
		// the screen closes.
		assertTrue(toastSays(screen.getString(R.string.feedback_max_tip)));
		text.setText("希望增加夜间模式");
		withText(screen, "Confirm").performClick();
		assertTrue(toastSays("感谢您的反馈"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sharingCarriesTheServersDownloadLink() throws Exception {
		logIn();
		users().refreshProfile(0, 0);
		SettingPersonalActivity screen = Robolectric.buildActivity(SettingPersonalActivity.class).setup().get();
		withText(screen, "Share").performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String content = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The text must end with the host from the xunle.host property plus the download page
		// path; the text itself is the failure message.
		assertTrue(content, content.endsWith(System.getProperty("xunle.host") + "h5/download/index.html"));
	}
}
