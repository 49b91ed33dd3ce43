/*
 * Drives the nearby and discovery screens against users placed at chosen coordinates. here() moves
 * the device to a fresh latitude through the saved last fix, and standing() registers a user with
 * a finished profile a small latitude offset from a point, so each test's people are close
 * together and away from earlier tests' people. Screens load off the main thread, so list contents
 * are awaited with until before rows are read or tapped. The @After logout reuses
 * ProfileJobsTest's, so no login carries into the next test.
 */
package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.daldania.xunle.R;
import com.daldania.xunle.account.AccountServiceImpl;
import com.daldania.xunle.account.PublishApi;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.FindVideoMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.NearbyMediator;
import com.daldania.xunle.model.TaggedLink;
import com.daldania.xunle.model.ActionInfo;
import com.daldania.xunle.model.findvideo.FindVideo;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.model.nearby.NearbyPeaple;
import com.daldania.xunle.model.nearby.TwoNearbyPeaple;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.MainActivity;
import com.daldania.xunle.view.MainActivityTest;
import com.daldania.xunle.view.dynamic.DynamicIssueActivity;
import com.daldania.xunle.view.location.GaodeMapActivity;
import com.daldania.xunle.view.nearby.NearbyMainActivity;
import com.daldania.xunle.view.nearby.NearbyPersonActivity;
import com.daldania.xunle.view.nearby.VideoFindActivity;
import com.daldania.xunle.view.nearby.VideoGridView;
import com.daldania.xunle.view.nearby.VideoPlayActivity;
import com.daldania.xunle.view.nearby.VisitorActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;
import com.daldania.xunle.view.timeline.TimeLineListView;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Area C: nearby and discovery. */
public class NearbyJobsTest extends JobTest {
	/**
	 * Shared by here() and the last test; it only grows, one degree a step, so no two tests in a
	 * run share a spot.
	 */
	private static double spot = 40.0;

	@After
	public void logOut() throws Exception {
		// Delegates to ProfileJobsTest's logout rather than repeating it.
		new ProfileJobsTest().logOut();
	}

	static NearbyMediator nearby() {
		return mediator(MediatorManager.NEARBY_MEDIATOR_KEY, NearbyMediator.class);
	}

	static FindVideoMediator videos() {
		return mediator(MediatorManager.FIND_VIDEO_MEDIATOR_KEY, FindVideoMediator.class);
	}

	/** A new user with a finished profile, standing dLat north of lat/lng. */
	static User standing(double lat, double lng, double dLat) throws Exception {
		User u = register(newPhone());
		new AccountServiceImpl().uploadFile(u.getUid(), "路人", "1990-01-01", "", 1);
		// The offset is added to latitude only; longitude stays that of the point.
		new AccountServiceImpl().reportLocation(u.getUid(), lat + dLat, lng, "新疆乌鲁木齐");
		return u;
	}

	/** Puts the device at a spot of its own (the last fix MapLocMediator falls back to). */
	static double[] here() {
		spot += 1;
		// Saved as strings in preferences as the last known fix; no location provider is involved.
		PreferenceHelper.saveString("latitude", String.valueOf(spot));
		PreferenceHelper.saveString("longitude", "87.6");
		return new double[] { spot, 87.6 };
	}

	/** The nearby list of the screen, once its first search has filled it. */
	static ExtendedListView shownList(NearbyPersonActivity screen) throws Exception {
		final ExtendedListView list = (ExtendedListView) screen.findViewById(R.id.personListView);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// More than one adapter item, not merely a non-null adapter, marks the first
				// search as done.
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		});
		return list;
	}

	static File file(String suffix) throws Exception {
		// A temp file with a short fixed header, used for both picture and video uploads.
		File f = File.createTempFile("media", suffix);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { 0, 0, 0, 8, 'f', 't', 'y', 'p' });
		out.close();
		return f;
	}

	/** C1 + C2: the nearby list shows the nearest first (not who left registration before the profile form); a tap opens that person's profile; my position reached the server. */
	@Test
	public void browseNearbyPeopleAndOpenOne() throws Exception {
		double[] at = here();
		// far sits 0.2 and near 0.01 degrees north of the device, so near must come first.
		User far = standing(at[0], at[1], 0.2), near = standing(at[0], at[1], 0.01);
		// A third user, nearest of all at 0.001, reports a place but never fills the profile form,
		// and must not be listed.
		new AccountServiceImpl().reportLocation(register(newPhone()).getUid(), at[0] + 0.001, at[1], "新疆乌鲁木齐");
		final User me = logIn();
		new AccountServiceImpl().uploadFile(me.getUid(), "我", "1990-01-01", "", 1);
		final NearbyPersonActivity screen = Robolectric.buildActivity(NearbyPersonActivity.class).setup().get();
		ExtendedListView list = shownList(screen);
		// Header views come before the data, so the first data row is at the header count.
		int row = list.getHeaderViewsCount();
		TwoNearbyPeaple first = (TwoNearbyPeaple) list.getAdapter().getItem(row);
		assertEquals(near.getUid(), first.getFirst().getUid());
		// Rows pair two people; the first row holds near, then far.
		assertEquals(far.getUid(), first.getSecond().getUid());
		shadowOf(Looper.getMainLooper()).idle();
		// The first data row's child index is its adapter position minus the first visible
		// position.
		ScreenWalkTest.tap(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.nearby_item_layout1));
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(near.getUid(), profile.getStringExtra(OtherProfileActivity.O_UID));
		// Searching from near's side at the device's spot finds me first, which shows my position
		// reached the server.
		List<NearbyPeaple> seenByNear = nearby().searchNearby(near.getUid(), at[0], at[1], 2, 1, 0, near.getUid());
		assertEquals(me.getUid(), seenByNear.get(0).getUid());
	}

	/** C3: the map button of the nearby list opens the people map; refresh shows the people around me. */
	@Test
	public void nearbyPeopleOnTheMap() throws Exception {
		double[] at = here();
		final User inside = standing(at[0], at[1], 0.001);
		// the map filters women by default
		new AccountServiceImpl().uploadFile(inside.getUid(), "小红", "1996-01-01", "", 0);
		logIn();
		NearbyPersonActivity list = Robolectric.buildActivity(NearbyPersonActivity.class).setup().get();
		withText(list, "Map").performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(GaodeMapActivity.class.getName(), next.getComponent().getClassName());
		final GaodeMapActivity map = Robolectric.buildActivity(GaodeMapActivity.class, next).setup().visible().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		withText(map, "Refresh").performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The map keeps its people in a private field, read here by reflection.
				List<NearbyPeaple> shown = ReflectionHelpers.getField(map, "peapleList");
				// Waits for a non-empty list whose first entry is the woman placed 0.001 north.
				return shown != null && shown.size() > 0 && inside.getUid().equals(shown.get(0).getUid());
			}
		});
	}

	/** C4: an activity published nearby (a party of 10) is listed on the nearby activities tab, and under the type filter 6人以上, not 3-6人. */
	@Test
	public void browseNearbyActivities() throws Exception {
		double[] at = here();
		User me = logIn();
		ActionMediator acts = mediator(MediatorManager.ACTION_MEDIATOR_KEY, ActionMediator.class);
		List<TaggedLink> themes = acts.loadEntries(me.getUid(), "1", "12");
		long now = System.currentTimeMillis() / 1000;
		// The action starts an hour from now and ends two hours from now, 3600 and 7200 seconds
		// added to the current epoch second.
		final String id = acts.publishAction(me.getUid(), "附近看电影", "1", themes.get(0).getTitle(), String.valueOf(at[0]), "87.6", "乌鲁木齐", "一起去",
				now + 3600 + "", now + 7200 + "", "2", "2", "1", "1", "12", "10", "0", "");
		new MainActivityTest().sandboxFlagsOff();
		NearbyMainActivity main = Robolectric.buildActivity(NearbyMainActivity.class).setup().get();
		main.findViewById(R.id.find_main_action_text).performClick();
		// The activities tab runs as local activity "one" inside the tab host, so its list is
		// looked up there.
		final ExtendedListView list = (ExtendedListView) main.getLocalActivityManager().getActivity("one").findViewById(R.id.actionListView);
		// 0 stands for no filter: the first round checks the unfiltered list, then each radio is
		// applied through the filter popup.
		for (final int radio : new int[] { 0, R.id.type3To6Radio, R.id.typeMore6Radio }) {
			if (radio != 0) {
				main.findViewById(R.id.find_main_filter_text).performClick();
				View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
				filter.findViewById(radio).performClick();
				filter.findViewById(R.id.confirm_text).performClick();
			}
			until(new Callable<Boolean>() {
				public Boolean call() {
					Object first = list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() ? list.getAdapter().getItem(list.getHeaderViewsCount()) : null;
					// The action must head the list unfiltered and under 6人以上 but not under 3-6人;
					// the equality flips the expectation for that one radio.
					return (first instanceof ActionInfo && id.equals(((ActionInfo) first).getActionId())) == (radio != R.id.type3To6Radio);
				}
			});
		}
	}

	/** C5: a post made near me is in the nearby ring. */
	@Test
	public void browseNearbyRing() throws Exception {
		double[] at = here();
		User me = logIn();
		com.daldania.xunle.model.location.LocationInfo loc = new com.daldania.xunle.model.location.LocationInfo();
		loc.setLatitude(at[0]);
		loc.setLongitude(at[1]);
		// The post carries the device's spot as its location.
		assertTrue(new PublishApi().sendDynamicWithImages(0, me.getUid(), "附近的风景", Collections.singletonList(file(".jpg").getPath()), loc));
		new MainActivityTest().sandboxFlagsOff();
		NearbyMainActivity main = Robolectric.buildActivity(NearbyMainActivity.class).setup().get();
		main.findViewById(R.id.find_main_ring_text).performClick();
		// The ring tab hides the filter button.
		assertEquals(View.GONE, main.findViewById(R.id.find_main_filter_text).getVisibility());
		// The ring is local activity "three" of the tab host.
		TimeLine line = TimelineJobsTest.shown((TimeLineListView) main.getLocalActivityManager().getActivity("three").findViewById(R.id.ringListView));
		assertEquals("附近的风景", line.getDynamics().get(0).getContent());
	}

	/** C6 + C7: a posted video is on the find-video screen; watching it counts a play. */
	@Test
	public void findAndWatchAVideo() throws Exception {
		User me = logIn();
		assertTrue(new PublishApi().sendDynamicWithMedia(0, 0, me.getUid(), "我的视频", file(".mp4").getPath(), "00:05", null));
		VideoFindActivity find = Robolectric.buildActivity(VideoFindActivity.class).setup().get();
		final GridView grid = ((VideoGridView) find.findViewById(R.id.videoGridView)).getRefreshableView();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		FindVideo video = (FindVideo) grid.getAdapter().getItem(0);
		assertEquals("我的视频", video.getTitle());
		// Opens the player as a tap would, with the poster's uid and the video address.
		Intent play = new Intent().putExtra(VideoPlayActivity.USERID, video.getUid()).putExtra(VideoPlayActivity.VIDEO, video.getVideoUrl());
		Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
		final String did = video.getDynamicId();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The play count comes from the server's search, polled until this dynamic shows
				// exactly one play.
				for (FindVideo v : videos().searchVideos(0, "", 0, 0, 20, "")) {
					if (v.getDynamicId().equals(did)) {
						return v.getPlayCount() == 1;
					}
				}
				return false;
			}
		});
	}

	/** C8: someone who opened my profile is listed on my visitor page. */
	@Test
	public void seeWhoVisitedMe() throws Exception {
		String myPhone = newPhone();
		User me = register(myPhone);
		User visitor = logIn();
		// The visitor opens my profile through the mediator, which records the visit.
		nearby().fetchPeople(me.getUid(), visitor.getUid(), "", "");
		// Switches to my own login with "secret" before opening the visitor page.
		mediator(MediatorManager.USER_MEDIATOR_KEY, com.daldania.xunle.mediator.UserMediator.class).login(myPhone, "secret");
		VisitorActivity screen = Robolectric.buildActivity(VisitorActivity.class).setup().get();
		final ExtendedListView list = (ExtendedListView) screen.findViewById(R.id.listview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Done once the list has a row besides its header and footer views.
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
	}

	/** A guest sees nearby people, but a tap on one leads to the login screen instead of the profile. */
	@Test
	public void guestTappingANearbyPersonMustLogIn() throws Exception {
		double[] at = here();
		standing(at[0], at[1], 0.01);
		logIn();
		// Logged out after logging in, so the screen opens as a guest.
		mediator(MediatorManager.USER_MEDIATOR_KEY, com.daldania.xunle.mediator.UserMediator.class).logout();
		NearbyPersonActivity screen = Robolectric.buildActivity(NearbyPersonActivity.class).setup().get();
		ExtendedListView list = shownList(screen);
		int row = list.getHeaderViewsCount();
		// getView builds the row on its own, so its person area is clicked without a layout pass.
		list.getAdapter().getView(row, null, list).findViewById(R.id.nearby_item_layout1).performClick();
		assertEquals(LoginMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** C1's filter, opened on the nearby people tab: "female" keeps a nearer man off the list. */
	@Test
	public void genderFilterKeepsOthersOff() throws Exception {
		double[] at = here();
		// A man at 0.001, nearer than the woman at 0.01, who would head the list without the
		// filter.
		standing(at[0], at[1], 0.001);
		final User woman = standing(at[0], at[1], 0.01);
		new AccountServiceImpl().uploadFile(woman.getUid(), "小红", "1996-01-01", "", 0);
		logIn();
		new MainActivityTest().sandboxFlagsOff();
		NearbyMainActivity main = Robolectric.buildActivity(NearbyMainActivity.class).setup().get();
		main.findViewById(R.id.find_main_person_text).performClick();
		// The people tab is local activity "two"; shownList waits for its first search.
		final ExtendedListView list = shownList((NearbyPersonActivity) main.getLocalActivityManager().getActivity("two"));
		main.findViewById(R.id.find_main_filter_text).performClick();
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		filter.findViewById(R.id.femaleRadio).performClick();
		filter.findViewById(R.id.confirm_text).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The first person of the first data row must now be the woman.
				return woman.getUid().equals(((TwoNearbyPeaple) list.getAdapter().getItem(list.getHeaderViewsCount())).getFirst().getUid());
			}
		});
	}

	/** With no fix known the tab host opens the nearby pages at once and a post leaves them running; the first fix fills the people list. */
	@Test
	public void nearbyOpensWithoutAFixAndFillsAtTheFirst() throws Exception {
		// ++spot moves to an unused latitude without saving a fix, so the device has none when
		// main opens.
		standing(++spot, 87.6, 0.01);
		User me = logIn();
		new MainActivityTest().sandboxFlagsOff();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The nearby tab host is local activity "location" of MainActivity and exists right away,
		// before any fix.
		NearbyMainActivity nearby = (NearbyMainActivity) main.getLocalActivityManager().getActivity("location");
		assertNotNull(nearby);
		ArrayList<String> pics = new ArrayList<String>(Collections.singletonList(TimelineJobsTest.jpeg(8, 8)));
		// A post made in between must leave the nearby pages running.
		TimelineJobsTest.publish(me, new Intent(RuntimeEnvironment.getApplication(), DynamicIssueActivity.class).putStringArrayListExtra("dataList", pics), "附近");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(spot);
		fix.setLongitude(87.6);
		// The first fix arrives at the spot the other user stands just north of.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		final ExtendedListView people = (ExtendedListView) nearby.getLocalActivityManager().getActivity("two").findViewById(R.id.personListView);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Filled once the people list has a row beyond its headers and footers.
				return people.getAdapter() != null && people.getAdapter().getCount() > people.getHeaderViewsCount() + people.getFooterViewsCount();
			}
		});
	}
}
