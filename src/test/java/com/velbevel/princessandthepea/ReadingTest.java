/*
 * Checks reading-time logging and how the book screen lets go of sounds and sensors. readUntil()
 * moves the Robolectric clock so a page has been shown for an exact span. The first test then
 * compares the per-page and total times logged under one tag. The second drives the activity
 * controller through pause, stop, restart and resume, then a back press, and checks the intro
 * player and the registered sensor listeners at each step.
 */
package com.velbevel.princessandthepea;

import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.SystemClock;

import com.velbevel.princessandthepea.listener.ShakeEventListener;
import com.velbevel.princessandthepea.util.factory.BounceView;
import com.velbevel.princessandthepea.util.factory.SimulateView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 reading time, J15 back, pause, stop and resume. */
public class ReadingTest extends BookTestBase {

	/** Reads the page shown since then until it has been shown this long. */
	private static void readUntil(long shownSince, long millis) {
		// Advances only by the span still missing, not by millis. For example, shownSince 1000,
		// millis 5200 and a clock already at 1500 move it 4700 ms, so time spent in earlier steps
		// is not counted twice.
		ShadowSystemClock.advanceBy(Duration.ofMillis(shownSince + millis - SystemClock.uptimeMillis()));
		idle();
	}

	private List<String> readingLog() {
		List<String> lines = new ArrayList<String>();
		// Only messages under this tag come back, in the order they were logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("pagewatchedtime")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void eachPagesTimeAndTheBooksTotalAreLogged() {
		long opened = SystemClock.uptimeMillis();
		startBook();
		// 3,700,000 ms is 1 h 1 min 40 s, logged as 01:01:40:000. Page 2's 5200 ms below bring the
		// total to 01:01:45:200.
		readUntil(opened, 3700000);
		// Read before the swipe so page 2's span starts at the turn.
		long turned = SystemClock.uptimeMillis();
		swipe(900, 200);
		readUntil(turned, 5200);
		activity.onBackPressed();

		// The log is read only after the back press, once the per-page and total lines are
		// expected to be written.
		List<String> log = readingLog();
		assertTrue(log.toString(), log.contains("pagewatchedtime--->1---01:01:40:000"));
		assertTrue(log.toString(), log.contains("pagewatchedtime--->2---00:00:05:200"));
		assertTrue(log.toString(), log.contains("The sum is 01:01:45:200"));
		assertTrue(log.toString(), log.contains("pagewatchedtime****--->01:01:45:200"));
	}

	private boolean listening(Class<?> type) {
		// isInstance also matches subclasses of the given type.
		for (SensorEventListener listener : shadowOf(sensorManager).getListeners()) {
			if (type.isInstance(listener)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void soundsAndSensorsStopWhenTheBookIsLeftAndSensorsComeBack() throws Exception {
		startBook();
		MediaPlayer intro = sounds().get("1intro");
		assertTrue(intro.isPlaying());
		assertTrue(listening(ShakeEventListener.class));

		controller.pause();
		// END is the state a released player reaches, so pausing must release the intro player,
		// not just stop it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(intro).getState());
		controller.stop();
		assertFalse(listening(ShakeEventListener.class));
		// Restarting and resuming must register the shake listener again.
		controller.restart().resume();
		assertTrue(listening(ShakeEventListener.class));

		turnToPage(3);
		SimulateView pillow = views(page(), SimulateView.class).get(0);
		BounceView bounce = views(page(), BounceView.class).get(0);
		// After the shake, both page 3 views must be registered sensor listeners, and the back
		// press must remove them both.
		shake();
		assertTrue(shadowOf(sensorManager).hasListener(pillow));
		assertTrue(shadowOf(sensorManager).hasListener(bounce));
		activity.onBackPressed();
		assertFalse(shadowOf(sensorManager).hasListener(pillow));
		assertFalse(shadowOf(sensorManager).hasListener(bounce));
		assertTrue(activity.isFinishing());
	}
}
