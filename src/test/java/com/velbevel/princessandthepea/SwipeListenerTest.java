/*
 * Feeds pairs of touch events straight into SwipeListener and records, in order, which direction
 * callbacks fire.
 */
package com.velbevel.princessandthepea;

import android.view.MotionEvent;

import com.velbevel.princessandthepea.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J19 swipe detection. */
@RunWith(RobolectricTestRunner.class)
public class SwipeListenerTest {
	/**
	 * Holds one direction name per callback, in the order the callbacks fire.
	 */
	private final List<String> swipes = new ArrayList<String>();
	private final SwipeListener listener = new SwipeListener(new SwipeListener.SwipeListenerInterface() {
		public void onLeftToRightSwipe() {
			swipes.add("right");
		}

		public void onRightToLeftSwipe() {
			swipes.add("left");
		}

		public void onTopToBottomSwipe() {
			swipes.add("down");
		}

		public void onBottomToTopSwipe() {
			swipes.add("up");
		}
	});

	private boolean swipe(float fromX, float fromY, float toX, float toY) {
		// The down event must be accepted. The up event 10 ms later decides the swipe, and its
		// return value says whether one was seen. The view is always passed as null.
		assertTrue(listener.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0)));
		return listener.onTouch(null, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void swipesPast50PixelsAreToldByDirection() {
		assertTrue(swipe(100, 100, 200, 100));
		// A dx of -100 with a dy of 30 is expected as a left swipe.
		assertTrue(swipe(200, 100, 100, 130));
		// A dy of 100 with a dx of 20 is expected as a down swipe.
		assertTrue(swipe(100, 100, 120, 200));
		assertTrue(swipe(100, 200, 100, 100));
		assertEquals(List.of("right", "left", "down", "up"), swipes);
	}

	@Test
	public void movesOf50PixelsOrLessAreNoSwipe() {
		// A move of exactly 50 px on each axis is no swipe: the up event returns false and no
		// callback fires.
		assertFalse(swipe(100, 100, 150, 150));
		assertEquals(0, swipes.size());
	}
}
