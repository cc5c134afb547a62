/*
 * Classifies a touch gesture as a swipe by comparing raw screen coordinates at finger-down and
 * finger-up, then calls the matching SwipeListenerInterface method. Horizontal movement is checked
 * first, so a diagonal gesture past the threshold on both axes reports only its horizontal
 * direction.
 */
package com.velbevel.princessandthepea.listener;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {
	private String logTag = "SWIPE LISTENER";
	private float downX, downY, upX, upY;
	private SwipeListenerInterface mSwipeInterface;
	/**
	 * Movement must exceed this strictly, so a delta of exactly 50 is not a swipe.
	 */
	private static final float MIN_DISTANCE = 50.0f;

	public interface SwipeListenerInterface {
		public void onLeftToRightSwipe();

		public void onRightToLeftSwipe();

		public void onTopToBottomSwipe();

		public void onBottomToTopSwipe();
	}

	public SwipeListener(SwipeListenerInterface interfaceListener) {
		this.mSwipeInterface = interfaceListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handledEvent = false;
		switch (event.getAction()) {
		// Consuming the down event keeps the view delivering the rest of the gesture, including
		// the up event.
		case MotionEvent.ACTION_DOWN: {
			downX = event.getRawX();
			downY = event.getRawY();
			handledEvent = true;
			break;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getRawX();
			upY = event.getRawY();

			// Start minus end: down at x=100 and up at x=300 gives -200, a left-to-right swipe.
			float deltaX = downX - upX;
			float deltaY = downY - upY;

			// swipe horizontal?
			if (Math.abs(deltaX) > MIN_DISTANCE) {
				// left or right
				if (deltaX < 0) {
					Log.i(logTag, "Swipe left to right "
							+ Math.abs(deltaX) + " long");
					if (mSwipeInterface != null) {
						mSwipeInterface.onLeftToRightSwipe();
					}
					return true;
				}
				if (deltaX > 0) {
					Log.i(logTag, "Swipe right to left "
							+ Math.abs(deltaX) + " long");
					if (mSwipeInterface != null) {
						mSwipeInterface.onRightToLeftSwipe();
					}
					return true;
				}
			}
			// swipe vertical?
			if (Math.abs(deltaY) > MIN_DISTANCE) {
				// top or down
				if (deltaY < 0) {
					if (mSwipeInterface != null) {
						mSwipeInterface.onTopToBottomSwipe();
					}
					return true;
				}
				if (deltaY > 0) {
					if (mSwipeInterface != null) {
						mSwipeInterface.onBottomToTopSwipe();
					}
					return true;
				}
			} else {
				Log.i(logTag, "Swipe vertical was only "
						+ Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
			}

			// A release under the threshold on both axes returns false.
			return handledEvent;
		}

		}
		// Moves and other actions are not consumed.
		return handledEvent;
	}
}
