/*
 * Checks the parental-check Logger against a real file: init with no context, a full card, the
 * clearing of an old log on init, and which levels are written with debug on and off. The log
 * folder comes from a string resource, so appWithLogFolder wraps the app's context to point that
 * resource at a temporary folder. Storage state and free space come from Robolectric's Environment
 * and StatFs shadows.
 */
package com.velbevel.princessandthepea;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Environment;

import com.velbevel.princessandthepea.parentialcheck.Logger;
import com.velbevel.princessandthepea.parentialcheck.ParentialConstants;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J18 the logger. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
	/**
	 * TemporaryFolder gives each test an empty folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The app's context with its log folder pointed at a folder of this machine. */
	private Context appWithLogFolder(final File folder) {
		Context app = RuntimeEnvironment.getApplication();
		final Resources base = app.getResources();
		// A Resources built from the app's own assets, metrics and configuration that overrides
		// only the log folder string, so every other string stays as shipped.
		final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(),
				base.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.log_folder_path ? folder.getPath() : super.getString(id);
			}
		};
		// The wrapper replaces only getResources; every other call goes to the app itself.
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	/**
	 * The debug flag is static, so it is turned off after each test to keep it from leaking into
	 * other tests.
	 */
	@After
	public void debugOff() {
		ParentialConstants.setDebugable(false);
	}

	@Test
	public void writesAFreshLogWhereDebugAndStorageAllow() throws Exception {
		// A null context makes init return false.
		assertFalse(Logger.init(null));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(temp.getRoot(), "logs/book");
		File log = new File(folder, "princessandthepea_log.txt");

		// a card with no room left: nothing is written, debug on or not
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
		// init still succeeds on a full card and leaves an empty log file, since read finds it.
		// With 0 free and 0 available blocks, the info line is dropped even with debug on.
		assertTrue(Logger.init(appWithLogFolder(folder)));
		ParentialConstants.setDebugable(true);
		Logger.info("not written: the card is full");
		assertEquals("", read(log));
		ParentialConstants.setDebugable(false);

		// With 500 of 1000 blocks free, writing can go ahead.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		// Puts an older run's text into the log to show that the next init starts a fresh one.
		try (FileWriter old = new FileWriter(log)) {
			old.write("an older run");
		}

		assertTrue(Logger.init(appWithLogFolder(folder)));
		assertEquals("", read(log));

		// With debug off, info is dropped but logStackTrace is still written as FATAL with the
		// exception's class and message. With debug on, info, warn and fatal each write their
		// level, two tabs and the message.
		Logger.info("not written: debug is off");
		Logger.logStackTrace(new IllegalStateException("always written"));
		ParentialConstants.setDebugable(true);
		Logger.info("page shown");
		Logger.warn("slow page");
		Logger.fatal("no book");
		String written = read(log);
		assertFalse(written.contains("debug is off"));
		assertTrue(written.contains("FATAL\t\tjava.lang.IllegalStateException: always written"));
		assertTrue(written.contains("INFO\t\tpage shown"));
		assertTrue(written.contains("WARNING\t\tslow page"));
		assertTrue(written.contains("FATAL\t\tno book"));
	}

	/**
	 * Reads the whole log as UTF-8; Files.readAllBytes throws if init did not create the file.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
