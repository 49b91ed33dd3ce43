package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.ChangeTracker;
import com.daldania.xunle.model.FlashDateInfo;
import com.daldania.xunle.view.filter.GangGingFilterView;
import com.daldania.xunle.view.gangging.GangGingMainActivity;
import com.daldania.xunle.view.MainActivityTest;
import com.daldania.xunle.view.setting.profile.OtherProfileDialog;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Area H: flash dates and the activity leaderboard, as GangGingMainActivity and its pages call ActionMediator. */
public class FlashDateJobsTest extends JobTest {
	private ActionMediator acts;
	private String me;

	@Before
	public void setUp() throws Exception {
		acts = mediator(MediatorManager.ACTION_MEDIATOR_KEY, ActionMediator.class);
		me = logIn().getUid();
	}

	/** FlashDateListNewActivity's first page: location filter, gender filter, no cursor. */
	private List<FlashDateInfo> list(String lat, String lng, int area, int gender) throws MCException {
		return acts.listFlashDates(me, lat, lng, area + "", gender + "", "");
	}

	@Test
	public void h1_browseWithFilters() throws Exception {
		String far = register(newPhone()).getUid();
		acts.getFlashDate(far, "31.23", "121.47");
		acts.getFlashDate(me, "39.93", "116.40");
		assertTrue(has(list("39.93", "116.40", 2, 2), me));
		assertTrue(!has(list("39.93", "116.40", 2, 2), far));
		assertTrue(has(list("39.93", "116.40", 1, 2), far));
		assertEquals(0, list("39.93", "116.40", 1, 0).size());
	}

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
		new MainActivityTest().sandboxFlagsOff();
		GangGingMainActivity screen = Robolectric.buildActivity(GangGingMainActivity.class).setup().get();
		screen.OnPublishClick(null);
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return has(list("46", "116", 1, 2), me);
			}
		});
	}

	@Test
	public void h3_localOnlyStaysBehindVipOrVerification() throws Exception {
		ChangeTracker filter = new ChangeTracker();
		filter.setSecond(1);
		android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
		GangGingFilterView view = new GangGingFilterView(host, filter, mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class));
		view.showPopuWindow(host.getWindow().getDecorView(), 0);
		((RadioButton) view.mPopuwindow.getContentView().findViewById(R.id.localAreaRadio)).setChecked(true);
		assertEquals(1, filter.getSecond());
		assertEquals(OtherProfileDialog.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void h4_rank() throws Exception {
		acts.getFlashDate(me, "39.93", "116.40");
		List<FlashDateInfo> rank = acts.listActions(me, "39.93", "116.40", "2", "0", 0, 20);
		assertEquals(me, rank.get(0).getImageUrl());
	}

	@Test
	public void flashDatesAreLimitedPerDay() throws Exception {
		for (int i = 0; i < 3; i++) {
			acts.getFlashDate(me, "39.93", "116.40");
		}
		try {
			acts.getFlashDate(me, "39.93", "116.40");
			fail();
		} catch (MCException e) {
			assertEquals(3, mine(acts.listActions(me, "39.93", "116.40", "1", "0", 0, 100)));
		}
	}

	private int mine(List<FlashDateInfo> rows) {
		int n = 0;
		for (FlashDateInfo f : rows) {
			n += me.equals(f.getImageUrl()) ? 1 : 0;
		}
		return n;
	}
}
