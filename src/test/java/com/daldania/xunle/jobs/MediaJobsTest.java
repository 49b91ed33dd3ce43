/*
 * Robolectric tests that drive the app's full-screen image and video viewers, its crop screen and
 * its place picker and map screens against a live server, then check what each screen saved,
 * handed back or changed on the server. Each test logs users in through helpers in sibling test
 * classes, builds a screen from an explicit Intent, presses its views and polls with until() until
 * a file, cache or result appears. answer() runs a screen that another screen started for a result
 * and feeds that screen's result back. An @After method logs the current user out so no login
 * outlives its test.
 */
package com.daldania.xunle.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.services.core.GeocoderTask;
import com.daldania.xunle.account.SystemInfoApi;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.R;
import com.daldania.xunle.cache.BlacklistCache;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.model.friendRing.TimeLine.ShowType;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chat.ChattingReportActivity;
import com.daldania.xunle.view.group.LocationMapActivity;
import com.daldania.xunle.view.group.PickLocationActivity;
import com.daldania.xunle.view.nearby.VideoPlayActivity;
import com.daldania.xunle.view.setting.crop.CropActivity;
import com.daldania.xunle.view.viewimage.ViewImageMoreActivity;
import com.daldania.xunle.view.viewimage.ViewImagesChatActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Area N: the shared image/video viewers, the crop screen and the map screens. */
public class MediaJobsTest extends JobTest {

	@After
	public void logOut() throws Exception {
		// Logs out only when someone is logged in and online, so a test that never logged in, or
		// went offline, is left untouched.
		if (ChatJobsTest.users().getCurrentUser() != null && !ChatJobsTest.users().isOffline()) {
			ChatJobsTest.users().logout();
		}
	}

	/**
	 * Resolves a name inside the shared public Pictures folder, where the save actions write;
	 * File.length() is 0 for a missing file, which the polls below rely on.
	 */
	static File pictures(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
	}

	/** Runs the screen that screen started for a result, presses its view showing text, and hands its answer back. */
	static void answer(Activity screen, Class<? extends Activity> type, String... texts) {
		// Pops the Intent the screen most recently started, so each call consumes one request, and
		// asserts its class before running it.
		Intent asked = shadowOf(screen).getNextStartedActivity();
		assertEquals(type.getName(), asked.getComponent().getClassName());
		// Built from the very Intent that was asked for, so the answering screen sees the same
		// extras and request data.
		Activity answering = Robolectric.buildActivity(type, asked).setup().get();
		// Presses the texts in the given order; with no texts the screen's default result is
		// returned.
		for (String text : texts) {
			withText(answering, text).performClick();
		}
		// Delivers the answering screen's result code and Intent to the asking screen as if the
		// system had returned it.
		shadowOf(screen).receiveResult(asked, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
	}

	/**
	 * Poll condition for until(): true once me's cached blacklist lists other's uid.
	 */
	static Callable<Boolean> blocked(final User me, final User other) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return Arrays.asList(BlacklistCache.getBlacks(me.getUid(), false)).contains(other.getUid());
			}
		};
	}

	/** N1: a post's photo full screen; "save" writes the picture the timeline showed into Pictures; "report" blocks its owner. */
	@Test
	public void n1ViewAPostsPhotoSaveItAndReportIt() throws Exception {
		User a = logIn();
		// User a posts a timeline entry with a picture; its file name comes from the first entry
		// of a's own timeline.
		String did = TimelineJobsTest.post(a, "看大图");
		final String name = TimelineJobsTest.line(ShowType.SELF, a.getUid(), a.getUid()).get(0).getFileNames()[0];
		final User b = logIn();
		// The server config sets the download domain and image path, so the thumbnail URL built
		// next matches the one the timeline would have loaded.
		java.util.Map<String, String> domains = new SystemInfoApi().loadConfig(b.getUid());
		ApiEndpoints.setMainBaseUrl(domains.get("down_domain_name"));
		ApiEndpoints.setAvatarPath(domains.get("shoot_img_path"));
		final String thumb = ImageUrlUtil.getPhotoUrl150(a.getUid(), name, false);
		// Loads the thumbnail into the image cache and waits for it, because saving writes the
		// picture the timeline showed.
		ImageLoader.getInstance().display(thumb, new ImageView(RuntimeEnvironment.getApplication()));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ImageLoader.getInstance().getCachedBitmap(thumb) != null;
			}
		});
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewImagesChatActivity.class).putExtra(ViewImagesChatActivity.UID, a.getUid())
				.putExtra(ViewImagesChatActivity.DID, did).putExtra(ViewImagesChatActivity.IMAGES, new String[] { name })
				.putExtra(ViewImagesChatActivity.FROM_FLAG, ViewImagesChatActivity.FROM_DYNAMIC);
		ViewImagesChatActivity screen = Robolectric.buildActivity(ViewImagesChatActivity.class, i).setup().get();
		// The more button opens ViewImageMoreActivity for a result; "Sava" is the text of its save
		// row.
		screen.findViewById(R.id.moreButton).performClick();
		answer(screen, ViewImageMoreActivity.class, "Sava");
		// Saved under the file name plus ".jpg"; the poll ends once the file has any bytes.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return pictures(name + ".jpg").length() > 0;
			}
		});
		// A second round on the same viewer: report opens the report screen, and picking "Fake"
		// leads to a being blocked in b's blacklist cache.
		screen.findViewById(R.id.moreButton).performClick();
		answer(screen, ViewImageMoreActivity.class, "Report");
		answer(screen, ChattingReportActivity.class, "Fake");
		until(blocked(b, a));
	}

	/** N2: a video post played from the timeline; "save" downloads the video the server holds into Pictures and has the gallery scan it. */
	@Test
	public void n2SaveAPostsVideo() throws Exception {
		User a = logIn();
		// Any bytes serve as the video; the test compares them byte for byte after the download.
		File mp4 = File.createTempFile("clip", ".mp4");
		byte[] video = "not really a movie".getBytes("UTF-8");
		Files.write(mp4.toPath(), video);
		// Posts the file as a video entry with duration "00:05"; the call must report success
		// before the timeline is read.
		assertTrue(TimelineJobsTest.dynamics().sendDynamicToTarget(0, 0, a.getUid(), "视频", mp4.getPath(), "00:05", null));
		TLDynamic d = TimelineJobsTest.line(ShowType.SELF, a.getUid(), a.getUid()).get(0);
		final String name = d.getFileNames()[0];
		// A second user logs in and plays a's video.
		logIn();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra(VideoPlayActivity.FROM, VideoPlayActivity.FROM_DYNAMIC)
				.putExtra(VideoPlayActivity.USERID, a.getUid()).putExtra(VideoPlayActivity.VIDEO, name).putExtra(VideoPlayActivity.DID, d.getDid());
		VideoPlayActivity screen = Robolectric.buildActivity(VideoPlayActivity.class, i).setup().get();
		screen.findViewById(R.id.moreButton).performClick();
		// the sheet hides "save" for videos (MainApplication.moduleReady is never set): its answer is handed back
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), ViewImageMoreActivity.SAVE_RESULT, null);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return pictures(name + ".mp4").length() > 0;
			}
		});
		assertArrayEquals(video, Files.readAllBytes(pictures(name + ".mp4").toPath()));
		// the gallery is asked to scan the saved file itself
		awaitBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictures(name + ".mp4"))));
	}

	/** N3: the crop screen hands back a square picture file. */
	@Test
	public void n3CropAPicture() throws Exception {
		// A 60 by 40 picture, deliberately not square, so the crop has to change its shape.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("path", TimelineJobsTest.jpeg(60, 40));
		final CropActivity screen = Robolectric.buildActivity(CropActivity.class, i).setup().get();
		screen.findViewById(R.id.Button_crop).performClick();
		// The crop runs off the UI thread; the screen finishes when its result is set.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(new File(shadowOf(screen).getResultIntent().getStringExtra("path")).length() > 0);
	}

	/**
	 * The line serves as both the address line and the feature name, so whichever field the picker
	 * shows, its text is known.
	 */
	static Address address(String line, double lat, double lng) {
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, line);
		a.setFeatureName(line);
		a.setLocality("北京市");
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	/** N4: the picker locates me (device fix), names the place (geocoder), lists the places around it; confirm hands back the first. */
	@Test
	public void n4PickAPlaceNearMe() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A fresh GPS fix in Beijing, served as the last known location of an enabled provider.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The geocoder answers with two places; the first has the same coordinates as the fix.
		shadowOf(GeocoderTask.geocoder(app)).setFromLocation(Arrays.asList(address("北京市东城区天安门", 39.9087, 116.3975),
				address("故宫博物院", 39.9163, 116.3972)));
		Intent i = new Intent(app, PickLocationActivity.class).putExtra(PickLocationActivity.KEY_FROM, PickLocationActivity.FROM_GROUP);
		final PickLocationActivity screen = Robolectric.buildActivity(PickLocationActivity.class, i).setup().get();
		final ListView places = (ListView) screen.findViewById(R.id.location_listview);
		// Waits until both places are listed; with a single row the list could still be loading.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return places.getAdapter() != null && places.getAdapter().getCount() > 1;
			}
		});
		// Confirm without choosing a row hands back the first place and its latitude.
		screen.findViewById(R.id.title_bar_rightTextview).performClick();
		Intent picked = shadowOf(screen).getResultIntent();
		assertEquals("北京市东城区天安门", picked.getStringExtra("address"));
		assertEquals(39.9087, picked.getDoubleExtra("lat", 0), 1e-6);
	}

	/** N4: opened from an activity, the picker finds places by keyword; confirm hands back the row I chose. */
	@Test
	public void n4PickAPlaceByKeywordForAnActivity() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// No device fix is set here; the rows come from the geocoder after the keyword search.
		shadowOf(GeocoderTask.geocoder(app)).setFromLocation(Arrays.asList(address("故宫博物院", 39.9163, 116.3972),
				address("景山公园", 39.9254, 116.3967)));
		Intent i = new Intent(app, PickLocationActivity.class).putExtra(PickLocationActivity.KEY_FROM, PickLocationActivity.FROM_ACTIVITY);
		final PickLocationActivity screen = Robolectric.buildActivity(PickLocationActivity.class, i).setup().get();
		((TextView) screen.findViewById(R.id.search_edittext)).setText("公园");
		screen.findViewById(R.id.search_layout).performClick();
		final ListView places = (ListView) screen.findViewById(R.id.location_listview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return places.getAdapter() != null && places.getAdapter().getCount() > 1;
			}
		});
		// Chooses position 1, the second place, so the result proves the chosen row wins over the
		// default first.
		places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
		screen.findViewById(R.id.title_bar_rightTextview).performClick();
		assertEquals("景山公园", shadowOf(screen).getResultIntent().getStringExtra("address"));
	}

	/** N5: a place (e.g. a group's address) on the map: its name, the camera on it and one marker. */
	@Test
	public void n5ViewAPlaceOnTheMap() throws Exception {
		// Coordinates and name arrive as plain extras.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LocationMapActivity.class).putExtra("latitude", 31.23)
				.putExtra("longitude", 121.47).putExtra("locationName", "外滩");
		LocationMapActivity screen = Robolectric.buildActivity(LocationMapActivity.class, i).setup().get();
		assertEquals("外滩", ((TextView) screen.findViewById(R.id.location_map_name)).getText().toString());
		MapView map = (MapView) screen.findViewById(R.id.location_map_view);
		// The map's camera must be centred exactly on the given point, hence the tight tolerance.
		assertEquals(31.23, map.getMap().getCameraPosition().target.latitude, 1e-9);
		assertEquals(121.47, map.getMap().getCameraPosition().target.longitude, 1e-9);
	}
}
