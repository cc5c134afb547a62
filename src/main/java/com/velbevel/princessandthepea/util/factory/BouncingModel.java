package com.velbevel.princessandthepea.util.factory;

import android.os.Vibrator;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Ball physics in pixel space: acceleration from the sensor, wall bounces with damping, and
 * optional vibration on impact. Fields shared across threads are guarded by LOCK.
 */
public class BouncingModel {

	/** Threshold of velocity below which we will stop the ball */
	private static final float STOP_BOUNCING_VELOCITY = 2;

	/** The coefficient of rebound */
	private static final float rebound = 0.6f;

	/** The ball coordinates in pixels. */
	public float ballPixelX, ballPixelY;
	/** The ball velocity in meters per second. */
	private float velocityX, velocityY;

	/** The ball acceleration. */
	private float accelX, accelY;
	/** The dimension of the board in pixels. */
	private int pixelWidth, pixelHeight;
	/** < pixels per meter. */
	private final float pixelsPerMeter = 10.0f;

	/** Half of image width and height */
	private int ImageHalfWidth, ImageHalfHeight;

	/** The timestamp of the last simulation step. */
	private volatile long lastTimeMs = -1;

	/** Lock for synchronization. */
	public final Object LOCK = new Object();

	/** The optional vibrator for haptic effects. */
	private AtomicReference<Vibrator> vibratorRef = new AtomicReference<Vibrator>();

	/**
	 * Halves use integer division, so an odd width of 101 gives 50.
	 */
	public BouncingModel(int Width, int Height) {
		ImageHalfWidth = Width / 2;
		ImageHalfHeight = Height / 2;
	}

	public void setAccel(float x, float y) {
		synchronized (LOCK) {
			accelX = x;
			accelY = y;
		}
	}

	public void setSize(int width, int height) {
		synchronized (LOCK) {
			pixelWidth = width;
			pixelHeight = height;
		}
	}

	public void setImageDimentions(int Width, int Height) {
		ImageHalfWidth = Width / 2;
		ImageHalfHeight = Height / 2;
	}

	/**
	 * Teleports the ball and clears its velocity so it starts at rest.
	 */
	public void moveBall(int x, int y) {
		synchronized (LOCK) {
			ballPixelX = x;
			ballPixelY = y;
			velocityX = 0;
			velocityY = 0;
		}
	}


	public void updatePhysics() {
		// Local cache of members (synchronize once).
		float lWidth;
		float lHeight;
		float lBallX;
		float lBallY;
		float lVx;
		float lVy;
		float lAx;
		float lAy;

		synchronized (LOCK) {
			lWidth = pixelWidth;
			lHeight = pixelHeight;
			lBallX = ballPixelX;
			lBallY = ballPixelY;
			lVx = velocityX;
			lVy = velocityY;
			lAx = accelX;
			// The y acceleration is negated again here, on top of the sign flip done by the
			// caller.
			lAy = -accelY;
		}

		// Avoid bouncing until we have the dimensions (in onSizeChanged).
		if (lWidth <= 0 || lHeight <= 0) {
			return;
		}
		// Compute the new velocity based on the acceleration and time.
		long curTime = System.currentTimeMillis();
		// The first call only records the time, so the first step never uses an undefined
		// interval.
		if (lastTimeMs < 0) {
			// This is our first updatePhysics() call -- so save the time and
			// return.
			lastTimeMs = curTime;
			return;
		}
		long elapsedMs = curTime - lastTimeMs;
		lastTimeMs = curTime;

		// Velocity grows by elapsed time times acceleration, scaled by pixelsPerMeter. For
		// example, 16 ms at 9.8 gives 16*9.8/1000*10 = 1.568.
		lVx += elapsedMs * lAx / 1000 * pixelsPerMeter;
		lVy += elapsedMs * lAy / 1000 * pixelsPerMeter;

		// Compute the new position based on the velocity and current position.
		lBallX += elapsedMs * lVx / 1000 * pixelsPerMeter;
		lBallY += elapsedMs * lVy / 1000 * pixelsPerMeter;

		boolean bounced_x = false;
		boolean bounced_y = false;

		// Detect collision with walls.
		if (lBallY - ImageHalfHeight < 0) {
			// Top.
			lBallY = ImageHalfHeight;
			lVy = -lVy * rebound;
			bounced_y = true;
		} else if (lBallY + ImageHalfHeight > lHeight) {
			// Bottom.
			lBallY = lHeight - ImageHalfHeight;
			lVy = -lVy * rebound;
			bounced_y = true;
		}
		// Rebounds slower than STOP_BOUNCING_VELOCITY are zeroed so the ball settles instead of
		// jittering. No vibration is triggered for them.
		if (bounced_y && Math.abs(lVy) < STOP_BOUNCING_VELOCITY) {
			lVy = 0;
			bounced_y = false;
		}

		if (lBallX - ImageHalfWidth < 0) {
			// Left.
			lBallX = ImageHalfWidth;
			lVx = -lVx * rebound;
			bounced_x = true;
		} else if (lBallX + ImageHalfWidth > lWidth) {
			// Right.
			lBallX = lWidth - ImageHalfWidth;
			lVx = -lVx * rebound;
			bounced_x = true;
		}
		if (bounced_x && Math.abs(lVx) < STOP_BOUNCING_VELOCITY) {
			lVx = 0;
			bounced_x = false;
		}

		// Results are published under the lock so readers never see a half-updated state.
		synchronized (LOCK) {
			ballPixelX = lBallX;
			ballPixelY = lBallY;
			velocityX = lVx;
			velocityY = lVy;
		}
		// Trigger haptic feedback if set.
		if (bounced_x || bounced_y) {
			Vibrator v = vibratorRef.get();
			if (v != null) {
				v.vibrate(20);
			}
		}
	}

	public void setVibrator(Vibrator v) {
		vibratorRef.set(v);
	}
}
