/*
 * Drives the friends, fans and following screens and checks what their lists show against
 * relations set up through the friend mediator. Relations are made directly with addFollow, in
 * both directions for friends, before a screen opens; shown then polls the screen's adapter until
 * its first load is in. pressFollowOnProfileOfFirstRow goes from a list row to that person's
 * profile and presses Follow there, and the tests then confirm the result on the server through
 * the mediator rather than on the screen.
 */
package com.daldania.xunle.jobs;

import static com.daldania.xunle.jobs.GroupActivityJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.daldania.xunle.R;
import com.daldania.xunle.account.AccountServiceImpl;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.TwoPerson;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.setting.friends.FansActivity;
import com.daldania.xunle.view.setting.friends.FavouriteActivity;
import com.daldania.xunle.view.setting.friends.FriendsActivity;
import com.daldania.xunle.view.setting.friends.FriendsGroupInfo;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Area K: friends, fans and follows, on their screens (K4, the blacklist, is view.BlackListJobTest). */
public class FriendJobsTest extends JobTest {

	/**
	 * The friend mediator from the manager's registry, cast to FriendMediator.
	 */
	private static FriendMediator friends() {
		return mediator(MediatorManager.FRIEND_MEDIATOR_KEY, FriendMediator.class);
	}

	/** The uids, group ids and titles a relation screen's list shows once its first load is in. */
	private static List<String> shown(Activity screen, int listId, final int rows) throws Exception {
		final ListView list = (ListView) screen.findViewById(listId);
		final List<String> out = new ArrayList<String>();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Cleared on every poll so a retried read never counts rows twice.
				out.clear();
				Adapter a = list.getAdapter();
				// A list with header or footer views wraps its adapter; the wrapped one holds the
				// data rows.
				a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
				for (int i = 0; a != null && i < a.getCount(); i++) {
					Object row = a.getItem(i);
					if (row instanceof FriendsGroupInfo) {
						FriendsGroupInfo f = (FriendsGroupInfo) row;
						// Data type 0 yields the person's uid, 1 the group id and anything else
						// the row's title, so title rows count toward rows too.
						out.add(f.getDataType() == 0 ? f.getPerson().getUid() : f.getDataType() == 1 ? f.getGroup_id() : f.getTitle());
					} else if (row instanceof TwoPerson) {
						// A two-person row yields one or two uids; a null person is skipped.
						for (Person p : new Person[] { ((TwoPerson) row).getFirst(), ((TwoPerson) row).getSecond() }) {
							if (p != null) {
								out.add(p.getUid());
							}
						}
					}
				}
				// At least rows entries, not exactly: a longer list also ends the wait, and the
				// callers' equality checks catch extras.
				return out.size() >= rows;
			}
		});
		return out;
	}

	/** Presses the list's first person, opens the profile that asks for and presses its Follow (which follows, or unfollows once confirmed). */
	private static void pressFollowOnProfileOfFirstRow(Activity screen, boolean confirm) throws Exception {
		// Idles so the list has laid out its rows before the relation item is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// findViewById returns the first relation_view_item in the tree, which is the first row.
		ScreenWalkTest.tap(screen.findViewById(R.id.relation_view_item));
		final OtherProfileActivity profile = Robolectric.buildActivity(OtherProfileActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		final TextView fav = (TextView) profile.findViewById(R.id.favTextView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The profile loads off the main thread; a non-empty uid text means it has, so the
				// Follow label read next is the loaded one.
				return ((TextView) profile.findViewById(R.id.other_profile_uid)).length() > 0;
			}
		});
		final String before = fav.getText().toString();
		withText(profile, "Follow").performClick();
		// Unfollowing asks for confirmation in a dialog; following does not.
		if (confirm) {
			ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
		}
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Done once the follow label differs from what it showed before the press.
				return !before.equals(fav.getText().toString());
			}
		});
	}

	@Test
	public void k1FriendsListShowsMutualFollowsOnly() throws Exception {
		// other follows back and oneWay is followed only by me, so just other is a friend.
		User other = register(newPhone()), oneWay = register(newPhone()), me = logIn();
		friends().addFollow(me.getUid(), other.getUid());
		friends().addFollow(other.getUid(), me.getUid());
		friends().addFollow(me.getUid(), oneWay.getUid());
		assertEquals(Arrays.asList(other.getUid()), shown(Robolectric.buildActivity(FriendsActivity.class).setup().get(), R.id.listview, 1));
	}

	@Test
	public void k2FansListThenFollowBackMakesFriends() throws Exception {
		User fan = register(newPhone()), me = logIn();
		new AccountServiceImpl().uploadFile(fan.getUid(), "小粉", "1995-05-01", "3", 0); // the profile a finished registration has
		friends().addFollow(fan.getUid(), me.getUid());
		FansActivity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
		assertEquals(Arrays.asList(fan.getUid()), shown(fans, R.id.fanslistview, 1));
		pressFollowOnProfileOfFirstRow(fans, false);
		// Following the fan back turns the one-way relation into a friendship, which the paged
		// friends query counts as 1.
		assertEquals(1, friends().getFriendsPaged(me.getUid(), "", 20).getFriendsCount());
	}

	@Test
	public void k3FollowingListThenUnfollow() throws Exception {
		User star = register(newPhone()), me = logIn();
		new AccountServiceImpl().uploadFile(star.getUid(), "小星", "1995-05-01", "3", 0);
		friends().addFollow(me.getUid(), star.getUid());
		FavouriteActivity following = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
		assertEquals(star.getUid(), shown(following, R.id.listview, 1).get(0));
		pressFollowOnProfileOfFirstRow(following, true);
		// After the confirmed unfollow the server's following list is empty.
		assertTrue(friends().getFavourites(me.getUid(), "", "20").getDataList().isEmpty());
	}

	// ---- rules

	@Test
	public void friendsAreIndexedByTheInitialOfTheirNickname() throws Exception {
		User zhang = register(newPhone()), me = logIn();
		// The nickname is set through the user-info endpoint directly, without a profile screen.
		HttpUtil.postWithArrays(ApiEndpoints.upUserInfoUrl(), new String[] { "uid", "nickname" }, new String[] { zhang.getUid(), "张三" }, true);
		friends().addFollow(me.getUid(), zhang.getUid());
		friends().addFollow(zhang.getUid(), me.getUid());
		List<FriendsGroupInfo> rows = friends().getFriendsPaged(me.getUid(), "", 20).getDataList();
		// The person row for 张三 is the last row the paged query returns, and its index letter
		// comes from the nickname's initial, Z.
		assertEquals("Z", rows.get(rows.size() - 1).getPerson().getIndex());
	}
}
