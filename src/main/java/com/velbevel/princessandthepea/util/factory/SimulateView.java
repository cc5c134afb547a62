package com.velbevel.princessandthepea.util.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws one bitmap that either follows the finger or is moved by accelerometer-driven physics.
 * Positions are kept in meters relative to mXOrigin/mYOrigin and converted to pixels with the
 * display dpi.
 */
public class SimulateView extends View implements SensorEventListener {

	private float mHorizontalBound;
	private float mVerticalBound;
	private final ParticleSystem mParticleSystem = new ParticleSystem();

	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private long mLastT;

	private float mLastDeltaT;
	private float mXDpi;
	private float mYDpi;
	private float mMetersToPixelsX;
	private float mMetersToPixelsY;
	private float mXOrigin;
	private float mYOrigin;
	private float mYPosition;
	private float mXPosition;

	private float mSensorX;
	private float mSensorY;
	private long mSensorTimeStamp;
	private long mCpuTimeStamp; 

	private Display mDisplay;
	
	
	private Bitmap  mBitmap;
	private boolean mtouch;
	private float touchX;
	private float touchY;
	private boolean mIsShakePerformed = false;
	private boolean mIsTouchMovePerformed = false;

	private static final float sBallDiameter = 0.004f;
	private static final float sBallDiameter2 = sBallDiameter * sBallDiameter;
	private static final float sFriction = 0.9f;

	public SimulateView(Context context, SensorManager sensorManager,Display display) {
		super(context);
		mSensorManager = sensorManager;
		mDisplay = display;
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		DisplayMetrics metrics = new DisplayMetrics();
		mDisplay.getMetrics(metrics);
		mXDpi = metrics.xdpi;
		mYDpi = metrics.ydpi;
		// One inch is 0.0254 m, so pixels per meter is dpi / 0.0254. For example, 320 dpi gives
		// about 12598 px/m.
		mMetersToPixelsX = mXDpi / 0.0254f;
		mMetersToPixelsY = mYDpi / 0.0254f;

		// size in pixels of a ball about 4mm in diameter
		int dstWidth = (int) (mMetersToPixelsX * sBallDiameter + 0.5f);
		int dstHeight = (int) (mMetersToPixelsY * sBallDiameter + 0.5f);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	public void setInitialPosition(float x, float y){
		mXOrigin = x;
		mYOrigin = y;

		mXPosition = mXOrigin;
		mYPosition = mYOrigin;
	}
	public void setImage(Bitmap img){
		this.mBitmap = img;
	}
	/**
	 * Setting mIsShakePerformed makes onDraw follow the particle from now on instead of the stored
	 * start position.
	 */
	public void startSimulation() {
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
		mIsShakePerformed = true;
		mXPosition = mXOrigin;
		mYPosition = mYOrigin;
	}
	public void stopSimulation() {
		mSensorManager.unregisterListener(this);
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Origin and bounds are only computed if a bitmap was set before layout; otherwise they
		// stay 0 and the particle is clamped to the origin.
		if(mBitmap != null){
			// compute the origin of the screen relative to the origin of
			// the bitmap
			mXOrigin = (w - mBitmap.getWidth()) * 0.5f;
			mYOrigin = (h - mBitmap.getHeight()) * 0.5f;
			// The bound is half the free space in meters. For example, w = 1080 and a 200 px
			// bitmap at 12598 px/m gives (1080 - 200) / 12598 * 0.5, about 0.035 m either side.
			mHorizontalBound = ((w / mMetersToPixelsX - mBitmap.getWidth() / mMetersToPixelsX) * 0.5f);
			mVerticalBound = ((h / mMetersToPixelsY - mBitmap.getHeight() / mMetersToPixelsY) * 0.5f);
		}
	}

	/*
	 * compute the new position of the ball based on accelerometer data
	 * and current position and speed. We perform the computation in meters.
	 * We store the new position in mPosX and mPosY.
	 *
	 * dT: time-differential since last frame
	 * dTC: time-differential correction due to the current frame-rate
	 * mOneMinusFriction: friction coefficient
	 */
	class Particle {
		private float mPosX;
		private float mPosY;
		private float mAccelX;
		private float mAccelY;
		private float mLastPosX;
		private float mLastPosY;
		private float mOneMinusFriction = 0.15000002f;

		/**
		 * This is a Verlet step. It uses the acceleration stored on the previous call and only
		 * then stores the new one. ax works out to -sx, because the factors 1000 and 0.001 cancel.
		 * dTC rescales the carried-over displacement when the frame time changes, and
		 * mOneMinusFriction keeps 15% of it.
		 */
		public void computePhysics(float sx, float sy, float dT, float dTC) {
			float ax = -sx * 1000.0f;
			float ay = -sy * 1000.0f;
			ax *= 0.001F;
			ay *= 0.001F;
			final float dTdT = dT * dT;
			final float x = mPosX + mOneMinusFriction * dTC * (mPosX - mLastPosX) + mAccelX * dTdT;
			final float y = mPosY + mOneMinusFriction * dTC * (mPosY - mLastPosY) + mAccelY * dTdT;
			mLastPosX = mPosX;
			mLastPosY = mPosY;
			mPosX = x;
			mPosY = y;
			mAccelX = ax;
			mAccelY = ay;
		}

		/**
		 * Clamps to the symmetric range [-bound, bound] on each axis, independently.
		 */
		public void resolveCollisionWithBounds() {
			final float xmax = mHorizontalBound; 
			final float ymax = mVerticalBound;  
			final float x = mPosX;  
			final float y = mPosY; 

				if (x > xmax) {
					mPosX = xmax;
				} else if (x < -xmax) {
					mPosX = -xmax;
				}
				if (y > ymax) {
					mPosY = ymax;
				} else if (y < -ymax) {
					mPosY = -ymax;
				}
		}
	}

	/*
	 *  Particle System
	 */
	class ParticleSystem {
		/**
		 * With a single particle the pair loop in update never runs, so only bounds clamping
		 * applies.
		 */
		static final int NUM_PARTICLES = 1;
		private Particle mBalls[] = new Particle[NUM_PARTICLES];

		ParticleSystem() {
			/*
			 * Initially the bitmap is at the origin because
			 * Particle's ctor sets all fields to 0 by default
			 */
			for (int i = 0; i < mBalls.length; i++) {
				mBalls[i] = new Particle();
			}
		}

		private void updatePositions(float sx, float sy, long timestamp) {
			final long t = timestamp;
			// The first call only records the time and the second records dT. Physics starts on
			// the third call, because dTC needs a previous dT.
			if (mLastT != 0) {
				// Nanoseconds to seconds: 16,666,667 ns gives about 0.0167 s.
				final float dT = (float) (t - mLastT) * (1.0f / 1000000000.0f);
				if (mLastDeltaT != 0) {
					final float dTC = dT / mLastDeltaT;
					final int count = mBalls.length;
					for (int i = 0; i < count; i++) {
						Particle ball = mBalls[i];
						ball.computePhysics(sx, sy, dT, dTC);
					}
				}
				mLastDeltaT = dT;
			}
			mLastT = t;
		}

		/* 
		 * Performs one iteration of the simulation. First updating the
		 * position of all the particles and resolving the constraints and
		 * collisions.
		 */
		public void update(float sx, float sy, long now) {
			// update the system's positions
			updatePositions(sx, sy, now);

			// We do no more than a limited number of iterations
			final int NUM_MAX_ITERATIONS = 10;

			/*
			 * We resolve all constraints and collisions.
			 */
			boolean more = true;
			final int count = mBalls.length;
			for (int k = 0; k < NUM_MAX_ITERATIONS && more; k++) {
				more = false;
				for (int i = 0; i < count; i++) {
					Particle curr = mBalls[i];
					for (int j = i + 1; j < count; j++) {
						Particle ball = mBalls[j];
						float dx = ball.mPosX - curr.mPosX;
						float dy = ball.mPosY - curr.mPosY;
						float dd = dx * dx + dy * dy;
						// Check collisions
						if (dd <= sBallDiameter2) {
							/*
							 * add a little extra to the position so that there is
							 * no overlap...
							 */
							dx += ((float) Math.random() - 0.5f) * 0.0001f;
							dy += ((float) Math.random() - 0.5f) * 0.0001f;
							dd = dx * dx + dy * dy;
							// Distance between the two bodies
							final float d = (float) Math.sqrt(dd);
							// How much to move each ball. Using an inelastic collision
							// formula.
							final float c = (0.5f * (sBallDiameter - d)) / d;

							curr.mPosX -= dx * c;
							curr.mPosY -= dy * c;
							ball.mPosX += dx * c;
							ball.mPosY += dy * c;
							more = true;
						}
					}
					/*
					 * Resolve the bounds, if a body has moved outside the clipping bounds, we
					 * reposition it inside them
					 */
					curr.resolveCollisionWithBounds();
				}
			}
		}
		public int getParticleCount() {
			return mBalls.length;
		}
		public float getPosX(int i) {
			return mBalls[i].mPosX;
		}
		public float getPosY(int i) {
			return mBalls[i].mPosY;
		}
		
		public void  setPosX(int i, float posX) {
			  mBalls[i].mPosX = posX;
		}
		public void setPosY(int i, float posY) {
			 mBalls[i].mPosY = posY;
		}
	}

	/**
	 * Event called by the sensor when a new accelerometer sample arrives.
	 * The events are not filtered here -- the ParticleSystem updates and resolves the constraints.
	 * The sensor's timestamp is stored together with the CPU time at which the sample was
	 * received, and the positions are computed in View.onDraw() from those values.
	 */

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The sensor axes are swapped, and the Y value is negated, before being used as the
			// simulation's x and y.
			mSensorX = -event.values[1];
			mSensorY = event.values[0];
			mSensorTimeStamp = event.timestamp;
			mCpuTimeStamp = System.nanoTime();
		}
	}

	@Override 
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		final ParticleSystem particleSystem = mParticleSystem;

		/*
		 * Compute the new positions for all particles in the system.
		 */
		final long now = mSensorTimeStamp + (System.nanoTime() - mCpuTimeStamp);
		particleSystem.update(mSensorX, mSensorY, now);
		/*
		 * And draw the particle system.
		 */
		final float sx = mXOrigin;
		final float sy = mYOrigin;
		final float xc = mMetersToPixelsX;
		final float yc = mMetersToPixelsY;
		final Bitmap bitmap = mBitmap;
		final int count = particleSystem.getParticleCount();
		for (int i = 0; i < count; i++) {
			/*
			 * Convert the particle position, in meters relative to the
			 * origin, into screen pixels.
			 */

			float x = sx + particleSystem.getPosX(i) * xc;
			// Screen y grows downward while simulation y grows upward, hence the subtraction.
			float y = sy - particleSystem.getPosY(i) * yc;

			if (bitmap != null) 
			{
				// Draw priority: the finger position while touching. Before startSimulation it is
				// the stored position, or the particle position once a drag happened. After
				// startSimulation it is always the particle position.
				if(mtouch)
				{
					canvas.drawBitmap(bitmap, touchX, touchY, null);
				}else if(!mIsShakePerformed){
					
					if(mIsTouchMovePerformed){
						canvas.drawBitmap(bitmap, x, y, null);
					}else{
						canvas.drawBitmap(bitmap, mXPosition, mYPosition, null);
					}
					
				}else{
				canvas.drawBitmap(bitmap, x, y, null);
				}
			
			}
		}
		// and make sure to redraw asap
		invalidate();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		float x = event.getX(); 
		float y = event.getY();

		switch(action){
		case MotionEvent.ACTION_DOWN:
			// As in onDraw: the stored position until a drag or startSimulation, then the particle's.
			boolean atParticle = mIsShakePerformed || mIsTouchMovePerformed;
			float bmpX = atParticle ? mXOrigin + mParticleSystem.getPosX(0) *  mMetersToPixelsX : mXPosition;
			float bmpY = atParticle ? mYOrigin - mParticleSystem.getPosY(0) *  mMetersToPixelsY : mYPosition;
			float width = 0;
			float height = 0;
			if(mBitmap!=null)
			{
				 width = (float)mBitmap.getWidth();
				 height = (float)mBitmap.getHeight();
			}
			
			// Hit test against the bitmap's current drawn rectangle.
			if(x > bmpX && x < (bmpX + width) && y > bmpY && y < (bmpY + height)){
				// Centers the bitmap on the finger, then converts back to meters with the inverse
				// of onDraw's mapping so the simulation continues from there.
				touchX = x - (width / 2);
				touchY = y - (height / 2);
				final float xc = mMetersToPixelsX;
				final float yc = mMetersToPixelsY;
				float x1 = (float) ((touchX - mXOrigin)  / xc);
				float y1 = (float) ((mYOrigin - touchY)  / yc);
				mParticleSystem.setPosX(0, x1);
				mParticleSystem.setPosY(0, y1);
				mtouch = true;
				return true;
			}else{
				mtouch = false ;
				// Returning false on ACTION_DOWN means the rest of this gesture is not delivered
				// to this view.
				return false;
			}

		case MotionEvent.ACTION_UP:
			mtouch = false ;
			break;

		case MotionEvent.ACTION_MOVE:
			mIsTouchMovePerformed = true;
			mXPosition = mXOrigin;
			mYPosition = mYOrigin;
			if(mBitmap!=null)
			{
				 // Without a bitmap, touchX/touchY keep their previous values.
				 touchX =  x -(mBitmap.getWidth()/2);
				 touchY =  y -(mBitmap.getHeight()/2);
			}
			final float xc = mMetersToPixelsX;
			final float yc = mMetersToPixelsY;
			float x1 = (float) ((touchX - mXOrigin)  / xc);
			float y1 = (float) ((mYOrigin - touchY)  / yc);
			mParticleSystem.setPosX(0, x1);
			mParticleSystem.setPosY(0, y1);
			break;


		}
		return false;
	}


}
