package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.account.AccountServiceImpl;
import com.daldania.xunle.account.NearbyApi;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Area D: profiles, relations to a person, video verification. */
public class ProfileJobsTest extends JobTest {

	static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	static FriendMediator friends() {
		return mediator(MediatorManager.FRIEND_MEDIATOR_KEY, FriendMediator.class);
	}

	/** Registers another user with a nickname, then logs in a new user who opens that profile. */
	static OtherProfileActivity openProfileOfNew(String nick) throws Exception {
		User other = register(newPhone());
		new AccountServiceImpl().uploadFile(other.getUid(), nick, "1995-05-01", "3", 0);
		logIn();
		Intent i = new Intent().putExtra(OtherProfileActivity.O_UID, other.getUid());
		final OtherProfileActivity screen = Robolectric.buildActivity(OtherProfileActivity.class, i).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "小白".equals(text(screen, R.id.title_bar_centerTextview));
			}
		});
		return screen;
	}

	static String text(OtherProfileActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** D7: another user's profile shows their nickname; the server logs my visit. */
	@Test
	public void viewAnotherUsersProfile() throws Exception {
		OtherProfileActivity screen = openProfileOfNew("小白");
		String other = text(screen, R.id.other_profile_uid);
		String me = mediator(MediatorManager.USER_MEDIATOR_KEY, com.daldania.xunle.mediator.UserMediator.class).getUserId();
		assertEquals(me, new com.daldania.xunle.account.SocialRepository().getVisitors(other, other).getVisitors().get(0).getUid());
	}

	/** D8: follow from the profile, the button says followed and the server holds the follow. */
	@Test
	public void followFromProfile() throws Exception {
		final OtherProfileActivity screen = openProfileOfNew("小白");
		screen.onClickFollow(null);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.favTextView).startsWith("已");
			}
		});
		String other = text(screen, R.id.other_profile_uid);
		String me = mediator(MediatorManager.USER_MEDIATOR_KEY, com.daldania.xunle.mediator.UserMediator.class).getUserId();
		assertEquals(1, new NearbyApi().fetchPersonDetail(other, me, "", "").getFocusStatus());
	}
}
