/*
 * Drives the flash-date page GangGingMainActivity under Robolectric against ActionMediator. setUp
 * logs in as me before each test. A test seeds flash dates or an activity through acts, opens the
 * page with open(), works its filter popup or tab buttons, and reads the list with shown and
 * meGone. Rows are matched to users by comparing a uid with FlashDateInfo.getImageUrl. Every page
 * built by open() is recorded in opened, so stopListTimers can cancel its list's refresh timer
 * after the test; a page built any other way is never stopped.
 */
package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.daldania.xunle.R;
import com.daldania.xunle.account.AccountServiceImpl;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.ChangeTracker;
import com.daldania.xunle.model.FlashDateInfo;
import com.daldania.xunle.model.TaggedLink;
import com.daldania.xunle.model.prefs.PrefKeys;
import com.daldania.xunle.view.action.ActionInfoActivity;
import com.daldania.xunle.view.filter.GangGingFilterView;
import com.daldania.xunle.view.gangging.GangGingMainActivity;
import com.daldania.xunle.view.MainActivityTest;
import com.daldania.xunle.view.setting.profile.OtherProfileDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Area H: flash dates and the activity leaderboard, as GangGingMainActivity and its pages call ActionMediator. */
public class FlashDateJobsTest extends JobTest {
	/**
	 * Fetched in setUp before every test; every direct server call in these tests goes through it.
	 */
	private ActionMediator acts;
	/**
	 * Set in setUp by logging in, so it holds before any page is opened.
	 */
	private String me;

	@Before
	public void setUp() throws Exception {
		acts = mediator(MediatorManager.ACTION_MEDIATOR_KEY, ActionMediator.class);
		me = logIn().getUid();
	}

	/** The flash-date pages opened here: their list's refresh timer outlives the page, and is stopped after the test. */
	private final List<GangGingMainActivity> opened = new ArrayList<GangGingMainActivity>();

	/**
	 * Calls MainActivityTest's sandboxFlagsOff before building, and records the page so
	 * stopListTimers can find it.
	 */
	private GangGingMainActivity open() {
		new MainActivityTest().sandboxFlagsOff();
		GangGingMainActivity screen = Robolectric.buildActivity(GangGingMainActivity.class).setup().get();
		opened.add(screen);
		return screen;
	}

	/**
	 * Runs after each test. It reads the Timer in the private field mTimer of the child activity
	 * registered as "one" by reflection and cancels it. Only that child page's timer is cancelled.
	 */
	@After
	public void stopListTimers() {
		for (GangGingMainActivity screen : opened) {
			((java.util.Timer) ReflectionHelpers.getField(screen.getLocalActivityManager().getActivity("one"), "mTimer")).cancel();
		}
	}

	/** FlashDateListNewActivity's first page: location filter, gender filter, no cursor. */
	private List<FlashDateInfo> list(String lat, String lng, int area, int gender) throws MCException {
		// area and gender go to the mediator as decimal strings, so 1 and 2 become "1" and "2".
		return acts.listFlashDates(me, lat, lng, area + "", gender + "", "");
	}

	/** The rows a list page of GangGingMainActivity shows, once they include uid's (the timer may add more). */
	static List<FlashDateInfo> shown(GangGingMainActivity screen, String page, final String uid) throws Exception {
		// The child page is looked up by its id in the activity group ("one" or "two"); both pages
		// keep their list under the id actionListView.
		final ListView list = (ListView) screen.getLocalActivityManager().getActivity(page).findViewById(R.id.actionListView);
		final List<FlashDateInfo> rows = new ArrayList<FlashDateInfo>();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Rebuilt on every poll, so the returned list is the snapshot that met the
				// condition.
				rows.clear();
				// Header and footer rows are skipped. With 1 header, 1 footer and 5 adapter rows,
				// positions 1 to 3 are read. The null check covers a list whose adapter is not set
				// yet.
				for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
					rows.add((FlashDateInfo) list.getAdapter().getItem(i));
				}
				// Only the presence of uid's row ends the wait; other rows may still arrive later.
				return has(rows, uid);
			}
		});
		return rows;
	}

	/** H1: the filter of the flash-date page; its list then holds the new filter's rows, each once, and no old one. */
	@Test
	public void h1_browseWithFilters() throws Exception {
		// A second user with a profile posts a flash date at different coordinates from mine; that
		// row is expected under the female filter, and mine is not.
		String woman = register(newPhone()).getUid();
		new AccountServiceImpl().uploadFile(woman, "小红", "1996-01-01", "", 0);
		acts.getFlashDate(woman, "31.23", "121.47");
		acts.getFlashDate(me, "39.93", "116.40");
		GangGingMainActivity screen = open();
		// Waits for my row first, so the filter change is measured against a loaded list.
		shown(screen, "one", me);
		screen.findViewById(R.id.gangging_main_filter_text).performClick();
		// The filter is a PopupWindow; the application's latest popup gives its content view.
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		filter.findViewById(R.id.femaleRadio).performClick();
		filter.findViewById(R.id.confirm_text).performClick();
		shown(screen, "one", woman);
		// Lets about 4.5 s of real time pass, so the page's refresh timer can reload. The checks
		// below then show that a refresh neither repeats rows nor brings back rows the filter
		// removed.
		final long ticks = System.currentTimeMillis() + 4500;
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > ticks;
			}
		});
		List<FlashDateInfo> rows = shown(screen, "one", woman);
		Set<String> once = new HashSet<String>();
		// getExtra is used as each row's key; a second row with the same key makes add return
		// false and fails the test.
		for (FlashDateInfo f : rows) {
			assertTrue(once.add(f.getExtra()));
		}
		// My row, shown before filtering, must be gone after the female filter.
		assertTrue(!has(rows, me));
	}

	/**
	 * Compares uid with each row's getImageUrl; an empty list gives false.
	 */
	private static boolean has(List<FlashDateInfo> rows, String uid) {
		for (FlashDateInfo f : rows) {
			if (uid.equals(f.getImageUrl())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void h2_publishFromScreen() throws Exception {
		GangGingMainActivity screen = open();
		// Publishing goes through the page's own button. The check reads the list straight from
		// the mediator at "46","116" with area 1 and gender 2, and polls until my row appears.
		screen.findViewById(R.id.gangging_main_publish_text).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return has(list("46", "116", 1, 2), me);
			}
		});
	}

	@Test
	public void h3_localOnlyStaysBehindVipOrVerification() throws Exception {
		// The filter starts with setSecond(1). Checking localAreaRadio must leave it at 1 and
		// start OtherProfileDialog instead of applying the choice.
		ChangeTracker filter = new ChangeTracker();
		filter.setSecond(1);
		// A bare Activity hosts the view, so only GangGingFilterView's own handling is exercised.
		android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
		GangGingFilterView view = new GangGingFilterView(host, filter, mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class));
		// The popup must be shown before its radio can be reached through mPopuwindow.
		view.showPopuWindow(host.getWindow().getDecorView(), 0);
		((RadioButton) view.mPopuwindow.getContentView().findViewById(R.id.localAreaRadio)).setChecked(true);
		assertEquals(1, filter.getSecond());
		assertEquals(OtherProfileDialog.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	/** H4: the leaderboard tab (only flash dates with an activity) and its type filter (my party of 10: 6人以上, not 3-6人); a tap on my row opens the activity my flash date carries. */
	@Test
	public void h4_rank() throws Exception {
		// The first loaded theme's title is passed to publishAction.
		List<TaggedLink> themes = acts.loadEntries(me, "1", "12");
		// Times are in seconds since the epoch. The activity starts at now + 3600 (one hour ahead)
		// and ends at now + 7200, so it is still ahead when the tab loads.
		long now = System.currentTimeMillis() / 1000;
		String act = acts.publishAction(me, "榜上的活动", "1", themes.get(0).getTitle(), "39.93", "116.40", "北京东城", "一起去", now + 3600 + "",
				now + 7200 + "", "2", "2", "1", "1", "12", "10", "0", "");
		// idle posts a flash date at the same place but carries no activity, so it must stay off
		// the leaderboard.
		String idle = register(newPhone()).getUid();
		acts.getFlashDate(idle, "39.93", "116.40");
		acts.getFlashDate(me, "39.93", "116.40");
		GangGingMainActivity screen = open();
		screen.findViewById(R.id.gangging_main_rank_text).performClick();
		// shown first waits for my row on tab "two", so idle's absence is checked against a loaded
		// board.
		assertTrue(!has(shown(screen, "two", me), idle));
		// My party size falls outside 3-6, so my row must leave; under more than 6 it must come
		// back.
		rankType(screen, R.id.type3To6Radio);
		meGone(screen, "two");
		rankType(screen, R.id.typeMore6Radio);
		List<FlashDateInfo> rows = shown(screen, "two", me);
		ListView list = (ListView) screen.getLocalActivityManager().getActivity("two").findViewById(R.id.actionListView);
		int row = list.getHeaderViewsCount();
		// row is an adapter position, so rows is indexed by row minus the header count. With one
		// header and my row as the third data row, row stops at 3 and rows.get(2) is mine.
		while (!me.equals(rows.get(row - list.getHeaderViewsCount()).getImageUrl())) {
			row++;
		}
		// performItemClick needs a view for the position; getView builds one from the adapter.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActionInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(act, next.getStringExtra(ActionInfoActivity.ACTION_INFO_ID));
	}

	/** Waits until the list page no longer shows my row. */
	private void meGone(GangGingMainActivity screen, String page) throws Exception {
		// Unlike shown, this reads every adapter position, headers and footers included, and
		// ignores items that are not a FlashDateInfo.
		final ListView list = (ListView) screen.getLocalActivityManager().getActivity(page).findViewById(R.id.actionListView);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// An empty adapter also counts as my row being gone.
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (list.getAdapter().getItem(i) instanceof FlashDateInfo && me.equals(((FlashDateInfo) list.getAdapter().getItem(i)).getImageUrl())) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** A filter chosen back after another one applies again: "all" shows my row again and is saved. */
	@Test
	public void h1_filterBackToStart() throws Exception {
		acts.getFlashDate(me, "39.93", "116.40");
		GangGingMainActivity screen = open();
		shown(screen, "one", me);
		// rankType only drives the filter popup, so it serves this page's gender radios as well as
		// the leaderboard's type radios.
		rankType(screen, R.id.femaleRadio);
		meGone(screen, "one");
		rankType(screen, R.id.allRadio);
		shown(screen, "one", me);
		// The gender filter must be stored as 2 once all is chosen again.
		assertEquals(2, mediator(MediatorManager.SETTING_MEDIATOR_KEY, SettingMediator.class).getIntSetting(PrefKeys.flashdateFilterGenderKey, 0));
	}

	/**
	 * Opens the filter popup from the page's filter button, clicks the given radio and confirms.
	 * The popup is found as the application's latest one, so it must be opened right before.
	 */
	private static void rankType(GangGingMainActivity screen, int radio) {
		screen.findViewById(R.id.gangging_main_filter_text).performClick();
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		filter.findViewById(radio).performClick();
		filter.findViewById(R.id.confirm_text).performClick();
	}

	/** The publish button of the flash-date page works 3 times a day; the 4th is refused. */
	@Test
	public void flashDatesAreLimitedPerDay() throws Exception {
		GangGingMainActivity screen = open();
		// Four presses. Each waits until its progress dialog closes and a new toast appears, so
		// the next press starts only after the previous publish has answered.
		for (int i = 0; i < 4; i++) {
			// The toast count before this press, so only a toast from this press ends the wait.
			final int toasts = ShadowToast.shownToastCount();
			screen.findViewById(R.id.gangging_main_publish_text).performClick();
			// Taken right after the click, as the latest dialog.
			final android.app.Dialog progress = ShadowDialog.getLatestDialog();
			until(new Callable<Boolean>() {
				public Boolean call() {
					return !progress.isShowing() && ShadowToast.shownToastCount() > toasts;
				}
			});
		}
		// The fourth press's toast must not be the success text.
		assertTrue(!"发布成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The server must list three of my flash dates, not four.
		assertEquals(3, mine(list("39.93", "116.40", 1, 2)));
	}

	/**
	 * Counts rows whose getImageUrl equals me; rows of me, another user, me give 2.
	 */
	private int mine(List<FlashDateInfo> rows) {
		int n = 0;
		for (FlashDateInfo f : rows) {
			n += me.equals(f.getImageUrl()) ? 1 : 0;
		}
		return n;
	}
}
