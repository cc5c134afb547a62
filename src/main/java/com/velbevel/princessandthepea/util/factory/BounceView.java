/*
 * Tilt-driven view that draws one bitmap at a position computed by a BouncingModel, which it
 * creates itself. The constructor sizes the model to the display, and setImage hands the bitmap's
 * dimensions to the model. Between startSimulation and stopSimulation, accelerometer readings flow
 * into the model through onSensorChanged. Each onDraw advances the physics, reads the position
 * under the model's LOCK, draws the bitmap centred there and schedules the next frame.
 */
package com.velbevel.princessandthepea.util.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

public class BounceView extends View implements SensorEventListener {

	/** The paint for the ball. */
	private Paint ballPaint = new Paint();

	/** The ball diameter. */
	private static final float sBallDiameter = 0.004f;

	private static final float sBallDiameter2 = sBallDiameter * sBallDiameter;

	/** Friction factor. */
	private static final float sFriction = 0.9f;
	private BouncingModel model;
	/** The sensor manager is used to receive sensor events. */
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private float mVerticalBound;
	private float mHorizontalBound;
	private Display mDisplay;
	private float touchX;
	private float touchY;
	private boolean mtouch;

	/** Bitmap to be displayed while animation */
	private Bitmap mBitmap;

	/** Sets bitmap for animation */
	public void setImage(Bitmap image) {
		mBitmap = image;
		// Image dimensions reach the model only when a bitmap is given.
		if (model != null && mBitmap != null) {
			model.setImageDimentions(mBitmap.getWidth(), mBitmap.getHeight());
		}
	}

	/** Sets ball position initially */
	public void setInitialPosition(float posX, float posY) {
		System.out.println("Set Initial position");
		if (model != null) {
			// The position is written straight into the model's public fields, and the current
			// velocity is left unchanged.
			model.ballPixelX = posX;
			model.ballPixelY = posY;
		}
	}

	public void startSimulation() {
		if (mSensorManager != null) {
			// Without a SensorManager nothing is registered, so the model's acceleration stays at
			// zero and the image does not move.
			mSensorManager.registerListener(this, mAccelerometer,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stopSimulation() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	public BounceView(Context context, SensorManager sensorManager,
			Display display) {
		super(context);
		ballPaint.setColor(Color.RED);
		ballPaint.setAntiAlias(true);
		mSensorManager = sensorManager;
		mDisplay = display;
		if (sensorManager != null) {
			mAccelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		// Get the metrics of the device display
		DisplayMetrics metrics = new DisplayMetrics();
		if (display != null) {
			display.getMetrics(metrics);
		}
		// setImage gives the model the image's size once the box has loaded it.
		model = new BouncingModel(0, 0);
		if (display != null) {
			// These display-based bounds are replaced by the view's own size once onSizeChanged
			// runs.
			model.setSize(display.getWidth(), display.getHeight());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (model != null) {
			model.setSize(w, h);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent e) {
		if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			if (model != null) {
				// Axes are swapped: sensor Y becomes model X, and negated sensor X is stored as
				// model Y. updatePhysics negates it again, so the vertical acceleration actually
				// used is sensor X unchanged.
				model.setAccel(e.values[1], -e.values[0]);
			}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		if (model != null) {
			model.updatePhysics();
		}
		Bitmap bm = mBitmap;
		float x = 0;
		float y = 0;
		if (model != null) {
			// Read under the same lock that updatePhysics uses for its write-back, so X and Y come
			// from one step.
			synchronized (model.LOCK) {
				x = model.ballPixelX;
				y = model.ballPixelY;
			}
		}
		if (bm != null) {
			// The bitmap is centred on the ball point; for example, a 100x60 bitmap at (200,150)
			// is drawn with its top-left corner at (150,120).
			canvas.drawBitmap(bm, x - bm.getWidth() / 2, y - bm.getHeight() / 2,
					null);
		}
		// Invalidating from inside onDraw requests another frame each time, so physics steps once
		// per frame while the view is shown.
		invalidate();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
