/*
 * Stand-in for the page-flip library's FlipViewController, which no package registry here
 * serves: a small working replacement with the members the app calls. It shows the adapter's
 * view for the current position, building only that one; a horizontal swipe turns to the next or
 * previous position and tells the ViewFlipListener. Touches go to the page's elements first.
 * There is no 3D flip.
 */
package com.aphidmobile.flip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {

	public interface ViewFlipListener {
		void onViewFlipped(View view, int position);
	}

	private Adapter adapter;
	private ViewFlipListener flipListener;
	private View selectedView;
	private int selectedPosition;
	private float downX;
	private final int touchSlop;

	public FlipViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		showPosition(0);
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public View getSelectedView() {
		return selectedView;
	}

	public void setOnViewFlipListener(ViewFlipListener listener) {
		flipListener = listener;
	}

	/** Turns to the position as a swipe would, telling the listener. */
	public void setSelection(int position) {
		if (adapter == null || position == selectedPosition || position < 0
				|| position >= adapter.getCount()) {
			return;
		}
		showPosition(position);
		if (flipListener != null) {
			flipListener.onViewFlipped(selectedView, position);
		}
	}

	private void showPosition(int position) {
		removeAllViews();
		selectedPosition = position;
		selectedView = adapter.getView(position, null, this);
		addView(selectedView);
	}

	/** Gets the touches that no element of the page took: a swipe left or right turns the page. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - downX;
			if (deltaX < -touchSlop) {
				setSelection(selectedPosition + 1);
			} else if (deltaX > touchSlop) {
				setSelection(selectedPosition - 1);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
