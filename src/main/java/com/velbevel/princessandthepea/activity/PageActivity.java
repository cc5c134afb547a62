/*
 * Shows a picture book as a flip view of pages built from a JSON asset, and acts as the callback
 * target for everything those pages trigger. onCreate reads the asset, collects page objects from
 * either "page" or "pages", sorts them by numeric pageNo and hands them to a PagesAdapter behind a
 * FlipViewController. Each flip runs initializeNewViewOnFlipped, which updates the page label and
 * home options, runs the tap hint sequence on the second page, logs the page just left, restarts
 * the page timer and schedules that page's load effects 250 ms later. Page views call back through
 * CustomEventInterface for sounds, animations, dialogs and navigation, shakes arrive through
 * onShake, and parental check results arrive through parentalCheckStatus. The flip listener,
 * next(), previous() and onBackPressed all keep GlobalClass.currentPage and currentPosition as the
 * same 0-based index.
 */
package com.velbevel.princessandthepea.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aphidmobile.flip.FlipViewController;
import com.velbevel.princessandthepea.R;
import com.velbevel.princessandthepea.listener.CustomEventInterface;
import com.velbevel.princessandthepea.listener.ShakeEventListener;
import com.velbevel.princessandthepea.parentialcheck.ParentalCheckDialog;
import com.velbevel.princessandthepea.parentialcheck.ParentalCheckInterface;
import com.velbevel.princessandthepea.parentialcheck.ParentialConstants;
import com.velbevel.princessandthepea.parentialcheck.ParentialConstants.ParentalCheckAction;
import com.velbevel.princessandthepea.util.Mp3Loader;
import com.velbevel.princessandthepea.util.bean.PageBean;
import com.velbevel.princessandthepea.util.constants.GlobalClass;
import com.velbevel.princessandthepea.util.factory.BounceView;
import com.velbevel.princessandthepea.util.factory.GravityBox;
import com.velbevel.princessandthepea.util.factory.HotspotBox;
import com.velbevel.princessandthepea.util.factory.Layer;
import com.velbevel.princessandthepea.util.factory.Page;
import com.velbevel.princessandthepea.util.factory.SimulateView;
import com.velbevel.princessandthepea.util.factory.SpriteImageView;
import com.facebook.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the flip view and receives every page, shake and parental-check callback; currentPosition
 * and GlobalClass.currentPage are 0-based indexes, while the label and logged page numbers are
 * 1-based.
 */
public class PageActivity extends Activity implements
CustomEventInterface, ShakeEventListener.OnShakeListener,ParentalCheckInterface {

	protected boolean isFetching;

	private FlipViewController flipView;
	private Dialog progressDialogue;
	private Dialog registerProgressDialogue;
	private AlertDialog mAlertDialog = null;
	private ShakeEventListener mSensorListener;
	protected String accessToken;
	private SensorManager mSensorManager;
	public static final String[] FB_PERMISSIONS_ARRAY = new String[] {
		"user_birthday", "user_location", "user_likes", "email",
		"user_about_me", "user_hometown", "user_interests", "user_photos",
		"user_friends", "user_education_history", "user_notes" ,
		"user_work_history", "friends_birthday",
		"friends_relationship_details", "friends_interests",
		"friends_relationships", "friends_likes","xmpp_login"};
	private ImageView previous = null;
	private ImageView next = null; 
	private ArrayList<View> mViews_Shake = null;  
	private static final String TAG = "Talebook_PageActivity";

	/**
	 * 0-based index of the page on screen; a pending load timer fires its effects only while its
	 * position still equals this value.
	 */
	private int currentPosition = 0;
	static long mLongTimeNextPage =0;
	AnimationDrawable leftAnimation;
	AnimationDrawable rigthAnimation;
	private TextView pageNumber;
	private Animation  fadeoutDelay;
	public ArrayList<JSONObject> mPageJsonObjects;
	File soundFile;
	private AnimationDrawable leftTapAnimation; 
	private AnimationDrawable topTapAnimation; 
	private AnimationDrawable rightTapAnimation;
	private CountDownTimer mTapLeft;
	private CountDownTimer mTapTop;
	private CountDownTimer mTapRight;

	private CountDownTimer leftTimer;
	private CountDownTimer topTimer;
	private CountDownTimer rightTimer;
	private AnimationDrawable tapAnimation;
	Mp3Loader mp3Loader;
	private CountDownTimer pageloadCountDownTimer;
	/**
	 * Static, so the action chosen before the parental dialog opens is still there when
	 * parentalCheckStatus reads it back.
	 */
	private static ParentalCheckAction mParentalCheckAction;
	/**
	 * Written by pageTimerThread on each tick as HH:mm:ss:SSS; it is null until the first tick has
	 * run.
	 */
	private String pageWatchedtime;
	private JSONObject mixPannelProps ;
	private RelativeLayout mHomePageOptions;
	private ImageView mFreeBooksImageView;
	private ImageView mAppInfoImageView;
	String  mFlurry_bookName;
	private Page mPage ; 

	/**
	 * Returned as the "BOOK_ID" extra when the star dialog's decline button finishes the activity.
	 */
	private static final String BOOK_ID = "55d1851b61492181532e2cc4";
	public  static final String BOOK_TITLE = "Princess_and_the_Pea_English";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("info ","<<<<OnClick leads to the pages of books---Talebook Page Activity --- onCreate --- Begin>>>>");
		setContentView(R.layout.page);
		DisplayMetrics mObjDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(mObjDisplayMetrics);

		mp3Loader = new Mp3Loader(this);
		int resolutionHeight = mObjDisplayMetrics.heightPixels ;
		int resolutionWidth  = mObjDisplayMetrics.widthPixels  ;
		GlobalClass.RESULT_DPI  = mObjDisplayMetrics.densityDpi;

		// The shorter side always goes to RESULT_Y and the longer to RESULT_X, so a 1080x1920
		// portrait screen and a 1920x1080 landscape screen both give RESULT_X=1920 and
		// RESULT_Y=1080.
		if(resolutionWidth < resolutionHeight ) {
			GlobalClass.RESULT_Y= resolutionWidth ;
			GlobalClass.RESULT_X= resolutionHeight;
		}
		else {
			GlobalClass.RESULT_Y= resolutionHeight ;
			GlobalClass.RESULT_X= resolutionWidth;

		}
		flipView = (FlipViewController) findViewById(R.id.flipView);
		pageNumber = (TextView) findViewById(R.id.page_number);
		previous=(ImageView)findViewById(R.id.previous);
		next=(ImageView)findViewById(R.id.next);

		mHomePageOptions  = (RelativeLayout)findViewById(R.id.homePage_options);
		mFreeBooksImageView = (ImageView)findViewById(R.id.freeBooks);
		mAppInfoImageView   = (ImageView)findViewById(R.id.appInfo);

		// The action is set before the dialog is shown, so parentalCheckStatus knows which page to
		// open once the check passes; without connectivity only a toast is shown.
		mFreeBooksImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ParentialConstants.checkConnectivity(getApplicationContext())){
					ParentalCheckDialog checkDialog = new ParentalCheckDialog(PageActivity.this, PageActivity.this);
					if(checkDialog!=null){
						setmParentalCheckAction(ParentalCheckAction.THITY_PLUS_DOWNLOAD_FIRST_PAGE);
						checkDialog.show();
					}
				}else{
					showToast(PageActivity.this,getResources().getString(R.string.internet_connection_fail));
				}
			}
		});

		mAppInfoImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ParentialConstants.checkConnectivity(getApplicationContext())){
					ParentalCheckDialog checkDialog = new ParentalCheckDialog(PageActivity.this, PageActivity.this);
					if(checkDialog!=null){
						setmParentalCheckAction(ParentialConstants.ParentalCheckAction.APP_INFO);
						checkDialog.show();
					}
				}else{
					showToast(PageActivity.this,getResources().getString(R.string.internet_connection_fail));
				}
			}
		});
		
		
		// Both hand hints are 23-frame loops, built by the methods below from numbered drawables.
		leftAnimation = getLeftAnimation(this);
		rigthAnimation = getRigthAnimation(this);

		// Each call sets the tap_animation resource as the finger view's background and keeps that
		// view's AnimationDrawable, which perfomTapAnimation starts later.
		leftTapAnimation = getTapAnimation(R.id.tap_finger_left);
		topTapAnimation  = getTapAnimation(R.id.tap_finger_top);
		rightTapAnimation= getTapAnimation(R.id.tap_finger_right);

		fadeoutDelay = AnimationUtils.loadAnimation(this, R.anim.fade_out_delay);
		// The page number label is visible only while this animation runs and is set to GONE when
		// it ends.
		fadeoutDelay.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				pageNumber.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				pageNumber.setVisibility(View.GONE);
			}
		});

		// Registered here and again in onResume; onStop removes it, so shakes are only heard while
		// the activity is visible.
		mSensorListener = new ShakeEventListener();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if(mSensorManager != null)
			mSensorManager.registerListener(mSensorListener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		mSensorListener.setOnShakeListener(this);
		// On a read failure the string is empty rather than null, so the JSONObject constructor
		// throws, the catch below logs it, and mPageJsonObjects stays an empty list.
		String valueJson =  jsonFileToString();
		try {

			mPageJsonObjects = new ArrayList<JSONObject>();
			JSONObject obj = null;
			if(valueJson != null){
				obj = new JSONObject(valueJson);
			}
			// A single "page" object takes precedence; the "pages" array is read only when no
			// "page" key exists.
			if(obj.has("page")){
				mPageJsonObjects.add(obj.getJSONObject("page"));
			}else if(obj.has("pages") ){
				JSONArray jsonArray = obj.getJSONArray("pages");
				for (int i = 0; i < jsonArray.length(); i++) {
					mPageJsonObjects.add(jsonArray.getJSONObject(i));
				}
			}
			if(mPageJsonObjects != null && mPageJsonObjects.size() > 0){
				try {			 	                    
					// Orders pages in ascending numeric pageNo; pages without a usable pageNo
					// compare as equal to every other page.
					Collections.sort(mPageJsonObjects, new MyJSONObjectComparable() );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();

		}

		// The adapter takes the sorted list, and page 1's load effects below run on the view it
		// builds for index 0. Index 0 must therefore be the lowest pageNo.
		flipView.setAdapter(new PagesAdapter(this , mPageJsonObjects,BOOK_ID));

		// On the first page only the right-hand hint is shown.
		performAnimateHandsImages(0);
		currentPosition = 0;
		GlobalClass.currentPage = 0;
		// The adapter has built page 1, the view shown. When no page was parsed, that view is the
		// more-books screen, the cast throws and onCreate fails.
		mPage = (Page) flipView.getSelectedView();
		applyOnPageLoadEffects(mPage, 0);
		// The tick is posted, not run, so pageWatchedtime is still null when page 1 is logged on
		// the next line, and calculateBookDuration adds nothing for it.
		startTime = SystemClock.uptimeMillis();
		customHandler.postDelayed(pageTimerThread, 0);
		trackPageDurationMixPannel(pageWatchedtime,"1");
		// Every later page change, whether by swipe or by next()/previous(), goes through
		// initializeNewViewOnFlipped.
		flipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {
			@Override
			public void onViewFlipped(View view, int position) {
				initializeNewViewOnFlipped(view, position);
			}
		});
	}

	/**
	 * Builds a looping animation from drawables tap_0 to tap_41, which is 42 frames at 100 ms, or
	 * 4200 ms per cycle.
	 */
	private AnimationDrawable getTapAnimation(PageActivity context)
	{

		AnimationDrawable mAnimation = new AnimationDrawable();  
		for(int i =0 ; i<=41 ;i++)
		{
			mAnimation.addFrame(context.getResources().getDrawable(context.getResources().getIdentifier("tap_" +i, "drawable", context.getPackageName())), 100);  
		}
		mAnimation.setOneShot(false);  
		return mAnimation;
	}

	/**
	 * Saves the index being left before anything changes it. The pending load timer is cancelled
	 * so the old page's effects cannot fire on the new page, and all audio is cleared.
	 */
	private void initializeNewViewOnFlipped(View view, int position) {

		int positionLeft = currentPosition;
		if(pageloadCountDownTimer != null){
			pageloadCountDownTimer.cancel();
		}
		increasePageNumber(position+1);
		GlobalClass.currentPage = position;
		mp3Loader.clearAll();
		currentPosition = position;
		if(position == 0){
			showHideHomePageOptions(true);
		}
		else{
			showHideHomePageOptions(false);
		}

		// The tap hint runs only on index 1, the second page; on any other page the flag stops a
		// running sequence and its timers and layouts are cleared.
		if(position == 1){

			setCancelled(false);
			perfomTapAnimation();
		}
		else{
			setCancelled(true);
			if(mTapLeft != null)
				mTapLeft.cancel();

			if(mTapTop != null)
				mTapTop.cancel();

			if(mTapRight != null)
				mTapRight.cancel();

			hideTapHint(R.id.tap_layout_left);
			hideTapHint(R.id.tap_layout_top);
			hideTapHint(R.id.tap_layout_right);
		}

		// The last adapter position is not handled as a Page, so no cast, no load effects and no
		// timer restart happen there, and the timer keeps counting from the previous page.
		if ((position + 1) != flipView.getAdapter().getCount()) {
			mPage = (Page) view;
			onPageLoaded((Page)view, position);
			performAnimateHandsImages(position);

			// pageWatchedtime still holds the last tick of the page being left, and that value is
			// logged below before the timer restarts from zero.
			timeInMilliseconds = 0L;
			customHandler.removeCallbacks(pageTimerThread);
			// This logs the time spent on the page just left, by its 1-based number, whichever
			// way the book was flipped.
			trackPageDurationMixPannel(pageWatchedtime,""+(positionLeft + 1) );
			startTime = SystemClock.uptimeMillis();
			customHandler.postDelayed(pageTimerThread, 0);
			if(GlobalClass.currentPage == mPageJsonObjects.size() - 1){
			}
			
		}
	}

	/**
	 * Builds the page's properties into mixPannelProps and then adds the duration to the running
	 * book total; a null duration is skipped by both the sum and the log.
	 */
	private void trackPageDurationMixPannel(String pagewatchedtime,String PageNumber) {
		try {
			mixPannelProps = new JSONObject();
			mixPannelProps.put("Page_Duration", pagewatchedtime);
			mixPannelProps.put("PageNumber", PageNumber);
			mixPannelProps.put("BookName", getResources().getString(R.string.app_name));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		calculateBookDuration(pagewatchedtime);
		if(pagewatchedtime != null ){
			Log.v("pagewatchedtime", "pagewatchedtime--->"+PageNumber + "---"+pagewatchedtime);
		}
	}

	/**
	 * Logs only when the total differs from intialTime, which after any page has been added holds
	 * that last page's duration, so a book of one logged page logs nothing here.
	 */
	private void trackBookDurationMixPannel() {
		try {
			mixPannelProps = new JSONObject();
			mixPannelProps.put("Book_Duration", finalBookDurationTime);
			mixPannelProps.put("BookName", getResources().getString(R.string.app_name));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(finalBookDurationTime != null  && !finalBookDurationTime.equalsIgnoreCase(intialTime)){
			Log.v("pagewatchedtime", "pagewatchedtime****--->"+finalBookDurationTime);
		}
	}

	/**
	 * Starts as the zero time and is overwritten with each page duration in calculateBookDuration.
	 */
	private String intialTime= "00:00:00:000";
	private String finalBookDurationTime ="00:00:00:000";

	/**
	 * Both strings are parsed as UTC times on the epoch day, so each Date's millis equal its
	 * duration. For example, "00:00:05:250" plus "00:01:00:000" gives 5250 + 60000 = 65250,
	 * formatted as "00:01:05:250". Because HH is the hour of the day, totals wrap at 24 hours, so
	 * 25 hours formats as "01:...".
	 */
	private void calculateBookDuration(String pagewatchedtime) {
		if(pagewatchedtime != null){
			try
			{
				intialTime =  pagewatchedtime;
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

				Date d1 = simpleDateFormat.parse(intialTime);
				Date d2 = simpleDateFormat.parse(finalBookDurationTime);      
				long sum =  d1.getTime() + d2.getTime();
				finalBookDurationTime = simpleDateFormat.format(new Date(sum));
				Log.i("pagewatchedtime", "The sum is " + finalBookDurationTime);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Index 0 shows the looping right-hand hint; every other index hides both hand views.
	 */
	protected void performAnimateHandsImages(int position) {
		if(position == 0){
			next.setVisibility(View.VISIBLE);
			previous.setVisibility(View.INVISIBLE);
			rigthAnimation.setOneShot(false);
			next.setBackgroundDrawable(rigthAnimation);
			rigthAnimation.start();
		}else{
			next.setVisibility(View.INVISIBLE);
			previous.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Waits 250 ms after a flip and then applies the effects only if this position is still
	 * current, so quick flips do not start effects for pages already left behind.
	 */
	protected void onPageLoaded(final Page view, final int position) {

		pageloadCountDownTimer = new CountDownTimer(250, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if(position == currentPosition){
					applyOnPageLoadEffects(view, position);
				}
			}
		}.start();
	}

	/**
	 * Frames hand_01_0 to hand_01_22 make 23 frames at 100 ms, a 2300 ms loop.
	 */
	private AnimationDrawable getLeftAnimation(PageActivity context)
	{
		AnimationDrawable mAnimation = new AnimationDrawable();  
		for(int i =0 ; i<=22 ;i++)
		{
			mAnimation.addFrame(context.getResources().getDrawable(context.getResources().getIdentifier("hand_01_" +i, "drawable", context.getPackageName())), 100);  
		}
		mAnimation.setOneShot(false);  
		return mAnimation;
	}

	/**
	 * Frames hand_right_0 to hand_right_22 make the same 2300 ms loop for the next-page hint.
	 */
	private AnimationDrawable getRigthAnimation(PageActivity context)
	{
		AnimationDrawable mAnimation = new AnimationDrawable();  
		for(int i =0 ; i<=22 ;i++)
		{
			mAnimation.addFrame(context.getResources().getDrawable(context.getResources().getIdentifier("hand_right_" +i, "drawable", context.getPackageName())), 100);  
		}
		mAnimation.setOneShot(false);  
		return mAnimation;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers after onStop unregistered the listener.
		if(mSensorManager != null)
			mSensorManager.registerListener(mSensorListener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onStop() {
		if(mSensorManager != null)
			mSensorManager.unregisterListener(mSensorListener);
		super.onStop();
	}

	/**
	 * Audio is stopped and released here, but the page timer keeps posting, so time spent in the
	 * background counts toward the current page.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mp3Loader.pauseAll();
		mp3Loader.clearAll();
	}

	/**
	 * Uptime in milliseconds at which the current page's timer started; it is reset on every
	 * handled flip.
	 */
	private long startTime = 0L;

	private Handler customHandler = new Handler();

	private long timeInMilliseconds = 0L;
	/**
	 * Added to each tick's elapsed time; nothing in this class assigns it, so it stays 0 and
	 * updatedTime equals timeInMilliseconds.
	 */
	private long timeSwapBuff = 0L;
	private long updatedTime = 0L;

	// Keeps pageWatchedtime updated as HH:mm:ss:SSS while the page is shown
	private Runnable pageTimerThread = new Runnable() {

		public void run() {

			// Uptime is used rather than wall-clock time, so changes to the device clock do not
			// affect the duration.
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
			updatedTime = timeSwapBuff + timeInMilliseconds;

			// Hours come from timeInMilliseconds, while minutes and seconds come from updatedTime.
			// Minutes are reduced modulo 60, so 3,700,000 ms gives "01:01:40:000".
			int hours = (int) ((timeInMilliseconds/3600000) % 24);

			int seconds = (int) (updatedTime / 1000);
			int minutes = (seconds / 60) % 60;
			seconds = seconds % 60;
			int millis = (int) (updatedTime % 1000);
			// Gives 65250 ms as "00:01:05:250": 65 seconds is 1 minute with 5 seconds left, plus
			// 250 ms.
			pageWatchedtime = String.format("%02d", hours)+ ":"+String.format("%02d", minutes)+ ":"+String.format("%02d", seconds)+ ":"+String.format("%03d", millis); 
			// A positive delay lets the main looper go idle between ticks.
			customHandler.postDelayed(this, 10);
		}
	};

	/**
	 * Logs the page on screen and the book total, stops the timer, audio and shake simulations,
	 * and resets the shared page index to 0 so the next open starts on the first page.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// The current page number is given 1-based here, as on the flip path.
		trackPageDurationMixPannel(pageWatchedtime,""+(GlobalClass.currentPage + 1));
		trackBookDurationMixPannel();

		timeInMilliseconds = 0L;
		customHandler.removeCallbacks(pageTimerThread);
		mp3Loader.pauseAll();
		if (mPageJsonObjects != null)
			mPageJsonObjects.clear();
		unregister_Sensors();
		GlobalClass.currentPage = 0;

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the active Session first; only an OK result for request code 101
		// leads to the token fetch.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 101:
				GlobalClass.getFabulaToken(getApplicationContext());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Full-screen translucent dialog. One button opens a store page in a new task; the other stops
	 * shake simulations and finishes with RESULT_OK and BOOK_ID in the result.
	 */
	public void showLikeDialog() {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.star_dialog);
		dialog.setTitle("Enjoyed the book ? would you like to star it ? ");
		ImageView readAgain = (ImageView) dialog.findViewById(R.id.read_again);
		ImageView nothanks = (ImageView) dialog.findViewById(R.id.nothanks);
		readAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.velbevel.bathtime.activity"));
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(browserIntent);
			}
		});

		nothanks.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				unregister_Sensors();
				Intent data = new Intent();
				data.putExtra("BOOK_ID", BOOK_ID);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		dialog.show();
	}

	public void manageInfoIcon(boolean status) {


	}

	@Override
	public void openBrowser(View v, String data) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
		startActivity(browserIntent);    
	}
	@Override
	public void showDialog(View v, String data) {

		mAlertDialog = new AlertDialog.Builder(this).create();
		if (mAlertDialog != null) {
			mAlertDialog.setTitle("Talebook");
			mAlertDialog.setMessage(data);
			mAlertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override 
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			mAlertDialog.show();
		}
	}

	@Override
	public void appear(View v) {
		v.clearAnimation();
		Animation appear = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in);
		v.startAnimation(appear);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void appear(View v,LinearLayout callout, int direction) {

		if(callout == null)
			return;

		boolean isCallout = false;
		if(mPage != null){

			int count = mPage.getChildCount();
			for(int i =0 ; i < count && !isCallout; i++)
			{
				HotspotBox layer = null;
				// The class is compared exactly, so subclasses of HotspotBox or FrameLayout are
				// never matched.
				if(mPage.getChildAt(i).getClass() == HotspotBox.class)
				{
					layer = (HotspotBox)mPage.getChildAt(i);
					if(layer != null && layer.getChildCount() == 1 && layer.getChildAt(0).getClass() == FrameLayout.class)
					{
						FrameLayout hotspotLayout = (FrameLayout) layer.getChildAt(0);
						if(hotspotLayout != null){

							for(int j =0; j < hotspotLayout.getChildCount(); j++){

								if(hotspotLayout.getChildAt(j) == callout){
									layer.bringToFront();
									isCallout = true;
									break;
								}
							}
						}
					}
				}

			}
		}
		callout.clearAnimation();
		if (direction == 0) {

			Animation appear = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_in);
			callout.startAnimation(appear);

		} else {

			Animation gone = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.gone);
			gone.setFillEnabled(true); 
			gone.setFillAfter(true);
			callout.startAnimation(gone);

		}
	}

	@Override
	public void disappear(View v) {
		v.clearAnimation();
		v.setVisibility(View.GONE);

	}

	@Override
	public void vibrate(View v) {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		v.startAnimation(shake);
		Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v1.vibrate(1000);

	}

	@Override
	public void onShake(ArrayList<View> views) {
		if (views != null && views.size() != 0) {
			mViews_Shake = views;
			System.out.println("	mViews_Shake " + mViews_Shake.toString());

			for (int i = 0; i < views.size(); i++) {
				if (views.get(i) instanceof GravityBox) {

					((GravityBox) views.get(i)).startSimulation();
					String action = ((GravityBox) views.get(i)).getAction();
					if (action != null) {
						if (action.equals("float")) {

						} else if (action.equals("bounce")) {

						}

					}
				}

				else if (views.get(i) instanceof Layer) {
					String action = ((Layer) views.get(i)).getAction();
					if (action != null) {
						if (action.equals("appear")) {
							views.get(i).clearAnimation();
							Animation appear = AnimationUtils.loadAnimation(
									getApplicationContext(), R.anim.fade_in);
							views.get(i).startAnimation(appear);

						} else if (action.equals("disappear")) {
							views.get(i).clearAnimation();
							views.get(i).setVisibility(View.GONE);
						} else if (action.equals("vibrate")) {
							Animation shake = AnimationUtils.loadAnimation(this,
									R.anim.shake);
							views.get(i).startAnimation(shake);
							Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							v.vibrate(1000);

						}
					}
				}

			}
		}

	}

	@Override
	public void playSound(View v, String soundDataJson) {
		Log.v("playSound", "<<<<<<<< Talebook_PageActivity --- playSound --- Begin>>>>>>>");
		if (soundDataJson != null) {
			try {
				JSONObject onObject = new JSONObject(soundDataJson);
				JSONObject dataObject = null;
				if(onObject.has("onload")){
					dataObject = onObject.getJSONObject("onload").getJSONObject("data");
				}else{
					dataObject = new JSONObject(soundDataJson);
				}
				String soundURL = null;
				String soundFileName = null;
				if(dataObject.has("url")){
					soundURL = dataObject.getString("url");
				}
				if(dataObject.has("title")){
					soundFileName = dataObject.getString("title");
				}

				if(soundURL != null && soundURL.length() > 0){
					Uri soundFileURI = Uri.parse(soundURL);
					String soundFilePath = ""+GlobalClass.getPageNo()+soundFileName.substring(0, soundFileName.indexOf(".")).toLowerCase();
					Log.v("playSound", "soundFilePath-->"+soundFilePath);
					mp3Loader.getMp3FromRaw(soundFilePath);
					mp3Loader.play(soundFilePath);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		} else
			System.out.println("File Not found");
	}	

	@Override
	public void playYoutubeVideo(String videoURL) {
		if (videoURL != null && videoURL.length() > 0) {
			try {
				Uri mUriUrl = Uri.parse("vnd.youtube:" + videoURL);
				Intent mIntentYouTube = new Intent(Intent.ACTION_VIEW,
						mUriUrl);
				startActivity(mIntentYouTube);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void next() {

		// Moves the shared page counter, clamped to 0 through size-1, and turns the flip view to
		// it as a swipe would.
		if (mPageJsonObjects != null
				&& GlobalClass.currentPage < (mPageJsonObjects.size() - 1)) {
			GlobalClass.currentPage++;
		}
		flipView.setSelection(GlobalClass.currentPage);

	}

	@Override
	public void previous() {
		if (GlobalClass.currentPage > 0)
			GlobalClass.currentPage--;
		flipView.setSelection(GlobalClass.currentPage);
	}

	/**
	 * Leaves the SensorManager registration alone; it only stops the GravityBox simulations
	 * started by the last shake and drops that list.
	 */
	private void unregister_Sensors() {
		try {
			if (mViews_Shake != null && mViews_Shake.size() > 0) {

				for (int i = 0; i < mViews_Shake.size(); i++) {
					if (mViews_Shake.get(i) instanceof GravityBox) {
						((GravityBox) mViews_Shake.get(i)).stopSimulation();
					}
				}
				mViews_Shake = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Goes through the page bean's layers, not the view's children, and starts each layer's page
	 * action on its first child. An exception from any layer, such as a "sprite" child that is not
	 * a SpriteImageView, ends the loop for the remaining layers. Each "audio" layer plays all of
	 * the page's voice URLs, so two such layers play the list twice.
	 */
	private void applyOnPageLoadEffects(Page mPage, int position) {

		try {
			if (mPage != null) {
				int count = mPage.getChildCount();
				PageBean tempPage = mPage.getPageBean();

				if (tempPage != null) {
					int c = tempPage.layers.size();
					for (int i = 0; i < c; i++) {
						Layer layer = tempPage.layers.get(i);

						if (layer != null
								&& layer.getPageAction() != null) {

							if (layer.getPageAction().equals("vibrate")) {

								View v = layer.getChildAt(0);
								vibrate(v);

							} else if (layer.getPageAction().equals("bounce")) {
								if (layer.getChildAt(0) instanceof BounceView) {
									BounceView v = (BounceView) layer.getChildAt(0);
									v.startSimulation();
								}

							} else if (layer.getPageAction().equals("sprite")) {
								System.out.println("sprite---action");

								SpriteImageView v = (SpriteImageView) layer.getChildAt(0);
								v.startAnimation();

							} else if (layer.getPageAction().equals("float")) {
								if (layer.getChildAt(0) instanceof SimulateView) {
									SimulateView v = (SimulateView) layer.getChildAt(0);
									v.startSimulation();
								}
							} else if (layer.getPageAction().equals("audio")) {

								ArrayList<String> urls = mPage.getVoiceUrls();

								if (urls != null) {
									for (String url : urls) {
										playSound(
												null,
												url);
									}
								}

							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		customHandler.removeCallbacks(pageTimerThread);
		mp3Loader.pauseAll();
		mp3Loader.clearAll();
	}

	@Override
	public void sprite(View v) {

		if (v instanceof SpriteImageView) {
			SpriteImageView view = (SpriteImageView) v;
			view.startAnimation();
		}

	}

	/**
	 * Reads the asset line by line and joins the lines without separators, which is harmless for
	 * JSON because line breaks there are only whitespace; on any read error it returns whatever
	 * was read, possibly "".
	 */
	public String jsonFileToString() {

		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(getAssets().open("bulbulbook.json")));

			String temp;
			while ((temp = br.readLine()) != null)
				sb.append(temp);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Compares pageNo numerically, so "10" sorts after "9". A missing pageNo on either side, a
	 * null object or a non-numeric value makes the pair compare as 0.
	 */
	public class MyJSONObjectComparable implements Comparator<JSONObject>{

		public int compare(JSONObject object1, JSONObject object2){

			int compareValue=0;

			try {
				if(object1 != null && object2 != null){

					if(object1.has("pageNo") && object2.has("pageNo")){

						String id1 = object1.getString("pageNo");
						int integer_id1 = Integer.parseInt(id1);

						String id2 = object2.getString("pageNo");
						int integer_id2 = Integer.parseInt(id2);

						if (integer_id1 > integer_id2)
							compareValue= 1;
						else if (integer_id1 != integer_id2)
							compareValue= -1;

					}
				}


			} catch (JSONException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
				

			return compareValue;
		}
	}

	/**
	 * Takes the 1-based number shown in the label; the flip path passes position + 1.
	 */
	public void increasePageNumber(int position) 
	{ 
		pageNumber.setText(""+position); 
	}

	/**
	 * Shows both hand hints as loops.
	 */
	public void showAnimateHandsImages()
	{
		next.setVisibility(View.VISIBLE);
		previous.setVisibility(View.VISIBLE);
		leftAnimation.setOneShot(false); 
		previous.setBackgroundDrawable(leftAnimation); 
		leftAnimation.start();

		rigthAnimation.setOneShot(false);
		next.setBackgroundDrawable(rigthAnimation);
		rigthAnimation.start();  
	}

	private void hideTapHint(int layout)
	{
		findViewById(layout).setVisibility(View.GONE);
	}

	private void startTapAnimation(int layout ,int tapFinger)
	{
		if(!isCancelled()){
			findViewById(layout).setVisibility(View.VISIBLE);
			tapAnimation.setOneShot(false);
			findViewById(tapFinger).setBackgroundDrawable(tapAnimation); 
			tapAnimation.start();
		}else
		{ 
			leftTimer.cancel(); 
			topTimer.cancel(); 
			rightTimer.cancel();

			findViewById(R.id.tap_layout_left).setVisibility(View.GONE);
			findViewById(R.id.tap_layout_top).setVisibility(View.GONE);
			findViewById(R.id.tap_layout_right).setVisibility(View.GONE);
		} 
	}


	@Override 
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
	}

	/**
	 * The home options bar is shown only on index 0.
	 */
	private void showHideHomePageOptions(boolean status) {
		
		if(mHomePageOptions != null){
			if(status){
				mHomePageOptions.setVisibility(View.VISIBLE);
			} 
			else{
				mHomePageOptions.setVisibility(View.GONE);
			}
		}
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public void setCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	/**
	 * False only while index 1 is shown; the tap hint timers check it when they fire, so flipping
	 * away stops the sequence.
	 */
	private boolean isCancelled  = false;

	/**
	 * Starts all three timers at once. The left hint shows at once, top replaces it at time ms,
	 * right replaces top at time+2000, and right hides at time+4000. With a 3000 ms cycle, for
	 * example, top shows from 3000 to 5000 and right from 5000 to 7000.
	 */
	private  void perfomTapAnimation() {
		int time = initiateTapAnimation(R.id.tap_layout_left, R.id.tap_finger_left, leftTapAnimation);

		Log.e("frame", "duration time = " + time);
		mTapLeft = new CountDownTimer(time, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				hideTapHint(R.id.tap_layout_left);
				startTapAnimation(R.id.tap_layout_top, R.id.tap_finger_top, topTapAnimation);
			}
		}.start();
		mTapTop = new CountDownTimer(time +2000, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				hideTapHint(R.id.tap_layout_top);
				startTapAnimation(R.id.tap_layout_right, R.id.tap_finger_right, rightTapAnimation);
			}
		}.start();
		mTapRight = new CountDownTimer(time + 4000, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				hideTapHint(R.id.tap_layout_right);

			}
		}.start();
	}

	/**
	 * Shows the layout, posts the animation start to the finger view's queue so it runs on the
	 * main thread, and returns one cycle's length as the sum of frame durations, or 0 when there
	 * is no animation.
	 */
	private int initiateTapAnimation(int tapLayout,int tapFinger, final AnimationDrawable mTapAnimation){

		int time = 0;
		if(tapLayout > 0){
			findViewById(tapLayout).setVisibility(View.VISIBLE);
		}
		if(mTapAnimation != null){
			if(tapFinger > 0){
				findViewById(tapFinger).post(new Runnable() {

					@Override
					public void run() {
						PageActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(mTapAnimation != null){
									mTapAnimation.start(); 
								}

							}
						});

					}
				}); 
			}

			for(int i = 0; i < mTapAnimation.getNumberOfFrames(); i++)
			{
				time += mTapAnimation.getDuration(i);
			}
			return time;
		}
		else
			return 0;
	}

	/**
	 * Returns the finger view's background cast to AnimationDrawable, which requires tap_animation
	 * to inflate as an animation list.
	 */
	private AnimationDrawable getTapAnimation(int tapFinger){

		AnimationDrawable mAnimation = new AnimationDrawable();  
		if(tapFinger > 0){
			findViewById(tapFinger).setBackgroundResource(R.drawable.tap_animation);

		}
		mAnimation  = (AnimationDrawable) findViewById(tapFinger).getBackground();

		return mAnimation;
	}  

	/**
	 * When cancelled, it cancels all three timers and hides all three layouts; because it runs
	 * inside one timer's onFinish, the later steps of the sequence never show.
	 */
	private void startTapAnimation(int layout ,int tapFinger, AnimationDrawable mAnimation)
	{
		if(!isCancelled()){

			if(layout > 0){
				findViewById(layout).setVisibility(View.VISIBLE);
			}
			if(mAnimation != null && layout > 0){
				mAnimation.setOneShot(false);
				mAnimation.start();
			}
		}else
		{ 
			if(mTapLeft != null)
				mTapLeft.cancel();

			if(mTapTop != null)
				mTapTop.cancel();

			if(mTapRight != null)
				mTapRight.cancel();

			findViewById(R.id.tap_layout_left).setVisibility(View.GONE);
			findViewById(R.id.tap_layout_top).setVisibility(View.GONE);
			findViewById(R.id.tap_layout_right).setVisibility(View.GONE);
		} 
	}



	@Override
	public void parentalCheckStatus(boolean isVerifiedSucess) {
		
		if(isVerifiedSucess){
			if(getmParentalCheckAction()!=null){
				switch (getmParentalCheckAction()) {
				case APP_INFO:
					showWebPage("http://www.storybooks.example");
					break;
				case THITY_PLUS_DOWNLOAD_FIRST_PAGE:
				case THIRTY_PLUS_DOWNLOAD_LAST_PAGE:
					showWebPage("https://play.google.com/store/apps/details?id=com.velbevel.bulbul");
					break;
				default:
					break;
				}
			}
			setmParentalCheckAction(null);
		}
	}
	
	/**
	 * Does nothing for a null activity; otherwise shows the message in the custom layout at the
	 * bottom centre for the long duration.
	 */
	public static void showToast(Activity ctx,String toastMsg){

		if(ctx!=null){
			/*
			 * Inflate the XML View
			 */
			View toastRoot = ctx.getLayoutInflater().inflate(R.layout.customtoast, null);
			Toast toast =new Toast(ctx);
			TextView tvToastMsg =(TextView)toastRoot.findViewById(R.id.custom_toast_message);
			tvToastMsg.setText(toastMsg);

			toast.setView(toastRoot);
			toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	public void showWebPage(String url){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK starts the browser in its own task rather than this activity's.
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		startActivity(browserIntent);
	}

	/**
	 * Read by parentalCheckStatus to choose which page to open; null means nothing is pending.
	 */
	public static ParentalCheckAction getmParentalCheckAction() {
		return mParentalCheckAction;
	}

	public static void setmParentalCheckAction(
			ParentalCheckAction mParentalCheckAction) {
		PageActivity.mParentalCheckAction = mParentalCheckAction;
	}
}
