/*
 * Walks the app from its start screen through the update dialog, the tab bar, login, friends,
 * profile and action screens, tapping with real touch events and checking each window it reaches.
 * For each window, look idles the main looper and draws the decor view into one bitmap. It then
 * hands the window to check, which recurses through the visible views, records each view's place
 * and adds a fault text for any control, text or identified picture that breaks the rules. Faults
 * from every window collect in one instance list. At the end the single test asserts that this
 * list joins to an empty string.
 */
package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.daldania.xunle.R;
import com.daldania.xunle.core.AppInitializer;
import com.daldania.xunle.view.MainActivity;
import com.daldania.xunle.view.MainActivityTest;
import com.daldania.xunle.view.SplashActivity;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.action.ActionMenuActivity;
import com.daldania.xunle.view.setting.friends.FriendsActivity;
import com.daldania.xunle.view.setting.profile.ProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screens on a phone of 360 by 740 dp, drawn with native graphics, reached by touch from the start.
 * Each screen's controls and texts must have a size, lie on the screen, not be covered, and show a word or
 * picture in a colour other than their background. With -Dwalk.shots=DIR each screen is also saved as a PNG
 * and its views' places are printed.
 */
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest extends JobTest {
	/**
	 * Read once when the class loads; when it is null, look still checks each window but writes no
	 * file and prints nothing.
	 */
	private static final String SHOTS = System.getProperty("walk.shots");

	/**
	 * Native graphics give this test a sandbox of its own, whose app installs its own crash handler over the
	 * other sandbox's. That one is put back, so that the next job test's handler does not hand on to this one,
	 * which hands on to it again: a loop that wrote crash logs into the next tests' cache folders for seconds.
	 */
	@After
	public void putBackTheCrashHandler() {
		// The handler is swapped only when the current default is the initializer object itself,
		// and it is replaced by that object's defaultHandler field, so a handler set by anything
		// else is left as it is.
		if (Thread.getDefaultUncaughtExceptionHandler() == AppInitializer.getInstance()) {
			Thread.setDefaultUncaughtExceptionHandler(
					ReflectionHelpers.<Thread.UncaughtExceptionHandler>getField(AppInitializer.getInstance(), "defaultHandler"));
		}
	}

	/** The faults of one window's views, after saving its picture when asked. */
	static List<String> look(String name, View root) throws Exception {
		// Runs pending main-thread work first, so layout and posted updates are done before the
		// window is measured and drawn.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> faults = new ArrayList<String>();
		StringBuilder places = new StringBuilder(name + "\n");
		// Math.max(1, ...) stops createBitmap from getting a zero size, which it rejects; a root
		// not yet laid out at 0 by 0 gives a 1 by 1 bitmap.
		Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		// The window is drawn once; textLikeBackground later reads its pixels from this single
		// bitmap instead of drawing each view again.
		root.draw(new Canvas(shot));
		check(root, root, shot, "", faults, places);
		if (SHOTS != null) {
			new File(SHOTS).mkdirs();
			// The file is named after the window name, so two looks with the same name write over
			// each other.
			FileOutputStream out = new FileOutputStream(new File(SHOTS, name + ".png"));
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// Places and faults are printed only when shots are wanted; otherwise faults reach the
			// reader only through the test's final assertion message.
			System.out.println(places);
			for (String fault : faults) {
				System.out.println("FAULT " + name + ": " + fault);
			}
		}
		return faults;
	}

	static List<String> look(String name, Activity screen) throws Exception {
		return look(name, screen.getWindow().getDecorView());
	}

	static List<String> look(String name, Dialog dialog) throws Exception {
		return look(name, dialog.getWindow().getDecorView());
	}

	/**
	 * Builds the label used in the places listing and in fault texts: the simple class name, then
	 * "#" and the resource entry name when the view has an id, then the quoted text of a TextView.
	 * If the resources cannot name the id, the lookup throws and the raw number is used, as in
	 * "#12".
	 */
	private static String name(View v) {
		String id = "";
		if (v.getId() != View.NO_ID) {
			try {
				id = "#" + v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				id = "#" + v.getId();
			}
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		return v.getClass().getSimpleName() + id + text;
	}

	private static boolean scrolls(View v) {
		// Climbs through the ancestors that are views. The result is true when any of them scrolls
		// or pages, by type or by a class name containing ViewPager or Gallery. For such views
		// check skips the off-screen and hidden faults.
		for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
			if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AdapterView
					|| p.getClass().getName().contains("ViewPager") || p.getClass().getName().contains("Gallery")) {
				return true;
			}
		}
		return false;
	}

	/** A view that code folds to nothing till it is wanted (a pull-to-refresh label). */
	private static boolean sizedAwayByCode(View v) {
		// The layout params are read without a null check, so the view must have been given params
		// by a parent.
		ViewGroup.LayoutParams params = v.getLayoutParams();
		boolean weighted = params instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams) params).weight > 0;
		// A width or height of 0 counts as sized away unless the view is a LinearLayout child with
		// a positive weight. For example, height 0 with weight 1 gives false, so check still
		// reports such a view as 0 px.
		return (params.width == 0 || params.height == 0) && !weighted;
	}

	/** What the user sees of a view: a word, a picture or a background of its own. */
	private static boolean showsSomething(View v) {
		// Any non-null hint counts, even an empty one, because only null is tested.
		if (v instanceof TextView && (((TextView) v).getText().length() > 0 || ((TextView) v).getHint() != null)) {
			return true;
		}
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			return true;
		}
		// Only the view's own background counts; a parent's background is not looked at.
		return v.getBackground() != null;
	}

	/** Whether the view's text is drawn in the colour that fills most of its own area on the screen. */
	private static boolean textLikeBackground(TextView v, Rect seen, Bitmap shot) {
		// Counts each pixel colour in the visible rectangle, clipped to the bitmap, and takes as
		// background the colour that first reaches the highest count, so a tie goes to the earlier
		// colour.
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		int most = 0;
		int background = 0;
		for (int x = Math.max(0, seen.left); x < Math.min(shot.getWidth(), seen.right); x++) {
			for (int y = Math.max(0, seen.top); y < Math.min(shot.getHeight(), seen.bottom); y++) {
				int pixel = shot.getPixel(x, y);
				Integer n = counts.get(pixel);
				counts.put(pixel, n == null ? 1 : n + 1);
				if (counts.get(pixel) > most) {
					most = counts.get(pixel);
					background = pixel;
				}
			}
		}
		int text = v.getCurrentTextColor();
		// The distance is the sum of the absolute red, green and blue differences, with alpha
		// ignored. Black text on a (20,20,20) fill gives 60 and passes. On a (19,19,19) fill it
		// gives 57, which is under 60 and is reported.
		int distance = Math.abs(Color.red(text) - Color.red(background)) + Math.abs(Color.green(text) - Color.green(background))
				+ Math.abs(Color.blue(text) - Color.blue(background));
		return distance < 60;
	}

	/** The topmost drawn view under a point of the window. */
	private static View top(View at, int x, int y) {
		// A view that is not VISIBLE is skipped together with everything under it.
		if (at.getVisibility() != View.VISIBLE) {
			return null;
		}
		int[] loc = new int[2];
		at.getLocationInWindow(loc);
		// The point must fall inside the view's window rectangle, whose right and bottom edges are
		// exclusive.
		if (x < loc[0] || y < loc[1] || x >= loc[0] + at.getWidth() || y >= loc[1] + at.getHeight()) {
			return null;
		}
		if (at instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) at;
			// Children are tried from last to first because later children are drawn above earlier
			// ones; the first hit in that order wins.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View hit = top(group.getChildAt(i), x, y);
				if (hit != null) {
					return hit;
				}
			}
		}
		// When no child is hit, the group itself counts only if it is clickable or shows
		// something; a null lets the parent's loop try the siblings beneath.
		return at.isClickable() || showsSomething(at) ? at : null;
	}

	private static boolean related(View a, View b) {
		// True when either view is the other or one of its ancestors, so a view lying under its
		// own parent or child is not reported as covered.
		for (View at = a; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
			if (at == b) {
				return true;
			}
		}
		for (View at = b; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
			if (at == a) {
				return true;
			}
		}
		return false;
	}

	private static void check(View root, View v, Bitmap shot, String indent, List<String> faults, StringBuilder places) {
		// A view that is INVISIBLE or GONE is skipped together with its subtree, and none of them
		// appear in the places listing.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		places.append(indent).append(name(v)).append(" [").append(loc[0]).append(',').append(loc[1]).append(' ')
				.append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
		// A clickable view counts as a control, except an adapter view and a group with children
		// but no background, whose children are checked instead.
		boolean control = v.isClickable() && !(v instanceof AdapterView) && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0 && v.getBackground() == null);
		boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
		// A picture is checked only when it has both a drawable and an id.
		boolean picture = v instanceof ImageView && ((ImageView) v).getDrawable() != null && v.getId() != View.NO_ID;
		if (control || text || picture) {
			String what = name(v);
			// The zero-size, off-screen and hidden tests are chained with else, so one view gets
			// at most one of these faults. The covering and colour tests run only when all three
			// pass.
			if (v.getWidth() == 0 || v.getHeight() == 0) {
				if (!sizedAwayByCode(v)) {
					faults.add(what + " is 0 px");
				}
			} else if (!scrolls(v) && (loc[0] < 0 || loc[1] < 0 || loc[0] + v.getWidth() > root.getWidth()
					|| loc[1] + v.getHeight() > root.getHeight())) {
				// Any edge past the root's width or height counts, in window coordinates. For
				// example, a 100 px wide view at x 300 in a 360 px wide root ends at 400 and is
				// reported.
				faults.add(what + " is off the screen");
			} else {
				Rect seen = new Rect();
				// The visible rectangle is missing or empty when ancestors clip the view away
				// completely; this is not reported under a scrolling ancestor.
				if (!v.getGlobalVisibleRect(seen) || seen.isEmpty()) {
					if (!scrolls(v)) {
						faults.add(what + " is hidden by its parent");
					}
				} else {
					// Only the centre of the visible part is hit-tested, so a view covered only
					// near its edges passes.
					View over = top(root, seen.centerX(), seen.centerY());
					if (over != null && !related(v, over)) {
						faults.add(what + " is covered by " + name(over));
					}
					if (text && textLikeBackground((TextView) v, seen, shot)) {
						faults.add(what + " is in the colour of its background");
					}
				}
			}
			// Groups are exempt because their words and pictures come from their children.
			if (control && !showsSomething(v) && !(v instanceof ViewGroup)) {
				faults.add(what + " has no word or picture");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				check(root, group.getChildAt(i), shot, indent + "  ", faults, places);
			}
		}
	}

	/**
	 * Shared by the steps of the one test: next and each look call add to it, and the final
	 * assertion reads it.
	 */
	private final List<String> faults = new ArrayList<String>();

	/** A touch at the centre of a view, given to its window as a user's finger gives it. */
	static void tap(View target) {
		shadowOf(Looper.getMainLooper()).idle(); // the frame that shows it
		int[] at = new int[2];
		target.getLocationInWindow(at);
		// The centre in window coordinates, which matches the root view that the events are
		// dispatched to.
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		// Both events share one down time, and the up comes 50 ms later, well under the long-press
		// timeout, so it acts as a plain tap.
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		// Dispatching to the root rather than to the target lets parents intercept and lets hit
		// testing choose the view, so a covered target would not get the tap.
		target.getRootView().dispatchTouchEvent(down);
		target.getRootView().dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the intent that the given screen started, asserts that it names the expected class,
	 * builds that class from the same intent through full setup, and checks it under its simple
	 * class name.
	 */
	private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = LaunchJobsTest.nextStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		faults.addAll(look(type.getSimpleName(), screen));
		return screen;
	}

	@Test
	public void fromTheStartEachScreenFitsAPhone() throws Exception {
		String phone = newPhone();
		register(phone);
		new MainActivityTest().sandboxFlagsOff();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog update = LaunchJobsTest.updateDialog();
		faults.addAll(look("update", update));
		// Declining the update is what lets the splash screen go on to start the main screen,
		// which next expects.
		tap(update.getButton(AlertDialog.BUTTON_NEGATIVE));
		MainActivity main = next(splash, MainActivity.class);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab_bar);
		// Index 0 is not tapped. Index 3 is skipped here and tapped separately below, because
		// tapping it opens a dialog or a screen instead of a page.
		for (int i = 1; i < tabs.getChildCount(); i++) {
			if (i != 3) {
				tap(tabs.getChildAt(i));
				faults.addAll(look("tab" + i, main));
			}
		}
		tap(tabs.getChildAt(3));
		// The latest dialog is taken, so it must be the one that tapping tab 3 just opened.
		Dialog prompt = ShadowDialog.getLatestDialog();
		faults.addAll(look("prompt", prompt));
		tap(prompt.findViewById(R.id.okButton));
		LoginMainActivity login = next(main, LoginMainActivity.class);
		tap(withText(login, "Register"));
		faults.addAll(look("register", login));
		login.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The same login object is used after back, so the Login button is looked up on it again.
		tap(withText(login, "Login"));
		faults.addAll(look("login", login));
		((EditText) login.findViewById(R.id.edittext_telephone)).setText(phone);
		((EditText) login.findViewById(R.id.edittext_password)).setText("secret");
		tap(login.findViewById(R.id.login_login_btn));
		main = next(login, MainActivity.class);
		// The tab bar is looked up again because the earlier reference belongs to the first main
		// screen.
		tabs = (ViewGroup) main.findViewById(R.id.main_tab_bar);
		for (int i = 1; i < tabs.getChildCount(); i++) {
			if (i != 3) {
				tap(tabs.getChildAt(i));
				faults.addAll(look("in-tab" + i, main));
			}
		}
		tap(tabs.getChildAt(4));
		// The pages of tabs 4 and 5 are embedded activities, so the text is searched in the local
		// activity manager's current activity.
		tap(withText(main.getLocalActivityManager().getCurrentActivity(), "Friend"));
		next(main, FriendsActivity.class);
		tap(tabs.getChildAt(5));
		tap(withText(main.getLocalActivityManager().getCurrentActivity(), "Profile"));
		ProfileActivity profile = next(main, ProfileActivity.class);
		tap(withText(profile, "Save")); // with no nickname, birthday or career chosen yet
		// Waits until saving with nothing chosen closes the profile screen; the test fails here if
		// it never closes.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return profile.isFinishing();
			}
		});
		tap(tabs.getChildAt(3));
		next(main, ActionMenuActivity.class);
		// Comparing the newline-joined list with "" makes a failure print every fault, one per
		// line.
		assertEquals("", String.join("\n", faults));
	}
}
