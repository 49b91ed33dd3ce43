/*
 * Robolectric tests of the framework lifecycle, using a small subclass, TestFramework, that
 * registers two modules and supplies its own context. Both modules append to the shared events
 * list when started or stopped. The order of those strings shows that a module starts only after
 * the services it requires, and that modules stop in the opposite order. The tests also check that
 * a task posted through AppUtils waits for the main looper, and that a preference table written in
 * one framework instance is read back by a fresh one.
 */
package com.belrevex.mobile.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.belrevex.mobile.android.preference.PreferenceManagerModule;
import com.belrevex.mobile.core.config.api.IPreferenceManager;
import com.belrevex.mobile.core.microkernel.api.AbstractModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidFrameworkTest {

	/**
	 * Filled by both modules' start and stop hooks. JUnit builds a new test object for each test,
	 * so each test sees only its own events.
	 */
	private final List<String> events = new ArrayList<String>();

	/** Registered first, but needs the preference manager, so it starts second. */
	private class Recorder extends AbstractModule<IAndroidAppContext> implements Runnable {
		@Override
		protected void initServiceDependency() {
			// Declaring this dependency is what makes the framework hold back startService until a
			// preference manager is registered, even though this module is registered first.
			addRequiredService(IPreferenceManager.class);
		}

		@Override
		protected void startService() {
			events.add("start recorder");
			// Registering under Runnable lets the test find this module through
			// AppUtils.getService(Runnable.class). stopService removes it again.
			context.registerService(Runnable.class, this);
		}

		@Override
		protected void stopService() {
			events.add("stop recorder");
			context.unregisterService(Runnable.class, this);
		}

		@Override
		public void run() {
		}
	}

	private class TestFramework extends AndroidFramework<IAndroidAppContext> {
		private final IAndroidAppContext context = new Ctx();

		@Override
		protected IAndroidAppContext getContext() {
			return context;
		}

		@Override
		public Application getAndroidApplication() {
			return RuntimeEnvironment.getApplication();
		}

		@Override
		public String getApplicationName() {
			return "test";
		}

		@Override
		protected void initModules() {
			registerModule(new Recorder());
			registerModule(new PreferenceManagerModule<IAndroidAppContext>() {
				@Override
				protected void startService() {
					events.add("start prefs");
					super.startService();
				}

				@Override
				protected void stopService() {
					events.add("stop prefs");
					super.stopService();
				}
			});
		}

		private class Ctx extends AbstractContext implements IAndroidAppContext {
			@Override
			public IAndroidFramework getApplication() {
				return TestFramework.this;
			}

			@Override
			public void invokeLater(Runnable task) {
				// Delegates to the framework's runOnUIThread with no delay, so tasks go through
				// the main looper instead of running on the caller's stack.
				runOnUIThread(task, 0, null);
			}
		}
	}

	@Test
	public void startsByDependencyAndStopsInReverse() {
		TestFramework framework = new TestFramework();
		framework.start();
		assertSame(framework, AppUtils.getFramework());
		assertTrue(AppUtils.getService(Runnable.class) instanceof Recorder);
		assertEquals(Arrays.asList("start prefs", "start recorder"), events);

		final boolean[] ran = new boolean[1];
		AppUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				ran[0] = true;
			}
		});
		// The task was posted, not run inline. It runs only once the main looper is idled.
		assertFalse(ran[0]);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran[0]);

		framework.stop();
		assertEquals(Arrays.asList("start prefs", "start recorder", "stop recorder", "stop prefs"), events);
		// Stopping unregisters the services, so the lookup yields null afterwards.
		assertNull(AppUtils.getService(IPreferenceManager.class));
	}

	@Test
	public void preferenceTableIsReplacedAndPersistsAcrossRestart() {
		TestFramework framework = new TestFramework();
		framework.start();
		Dictionary<String, String> table = new Hashtable<String, String>();
		table.put("old", "1");
		table.put("key", "2");
		AppUtils.getService(IPreferenceManager.class).newPreference("t", table);
		table.remove("old");
		// Putting the table back with "old" removed makes the stored table lose "old" too. This
		// shows that a put replaces the table rather than merging into it.
		AppUtils.getService(IPreferenceManager.class).putPreference("t", table);
		framework.stop();

		// A fresh framework instance must read the tables back, so they outlive the instance that
		// wrote them.
		new TestFramework().start();
		IPreferenceManager prefs = AppUtils.getService(IPreferenceManager.class);
		assertTrue(prefs.hasPreference("t"));
		assertEquals("2", prefs.getPreference("t").get("key"));
		assertNull(prefs.getPreference("t").get("old"));
		assertFalse(prefs.hasPreference("other"));
	}
}
