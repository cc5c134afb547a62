/*
 * ImageView that, on leaving its window, drops its drawable and bitmap references and asks for
 * garbage collection before the normal detach handling runs.
 */
package com.velbevel.princessandthepea.util.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimImageView extends ImageView {
	public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AnimImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Both references are cleared before the super call, so the view no longer holds the image
		// once detach completes.
		setImageDrawable(null);
		setImageBitmap(null);
		System.gc();
		super.onDetachedFromWindow();

	}
}
