/*
 * Builds a page hotspot that pops up a callout, reading its frame, callout text, image name and
 * effects from one page JSON object. The callout is a vertical LinearLayout with the image above
 * the text. It shares a FrameLayout, the layer's child, with a 40 by 40 transparent ImageView that
 * receives the touches. The image comes from a file under the book's download folder; when that
 * file is missing it is first written from the JSON's base64 "Image" field, then decoded with
 * downsampling through DecodeFile. Placement puts the callout 210 pixels above the frame when
 * there is room, and shifts it 350 pixels left near the right edge.
 */
package com.velbevel.princessandthepea.util.factory;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.princessandthepea.R;
import com.velbevel.princessandthepea.activity.PageActivity;
import com.velbevel.princessandthepea.listener.CustomEventListener;
import com.velbevel.princessandthepea.listener.ShakeEventListener;
import com.velbevel.princessandthepea.util.constants.GlobalClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class is dealing with HotspotBox operations Show on Hotspot appear on
 * touch the particular background image
 * 
 */

public class HotspotBox extends Layer {
	/**
	 * mImageBox shows the callout picture, while mTransparentImage carries no bitmap and serves
	 * only as the touch target the listeners are attached to.
	 */
	private ImageView mImageBox, mTransparentImage;
	private TextView   mTextBox;
	private String     mCalloutText;

	private PageActivity      mContext;
	private FrameLayout mHotSpotLayout;
	private LinearLayout       mCallOutLayout;
	private Frame              mFrame;

	private TextView message;
	private Dialog mDialog;

	/**
	 * scale and the offsets are only parsed here; the placement code below reads mFrame alone.
	 */
	private int scale, offset_X, offset_Y;
	private String imageName; 

	/**
	 * Builds a callout hotspot from one page JSON object. A null jObj, or one without a frame,
	 * leaves mFrame null, and the hotspot then sits at the layer's origin.
	 */
	public HotspotBox(PageActivity context, JSONObject jObj, String bookid) {
		super(context);

		mContext = context;

		mTextBox = new TextView(mContext);
		mImageBox = new ImageView(mContext);
		mTransparentImage = new ImageView(mContext);
		mCallOutLayout = new LinearLayout(mContext);
		mHotSpotLayout = new FrameLayout(mContext);
		mCalloutText = "";
		if(jObj != null) {

			try {
				// Frame is read first, so a missing or malformed "Frame" jumps to the catch and
				// leaves scale at 0 and the offsets unparsed, not only mFrame null.
				mFrame = new Frame(jObj.getJSONObject("Frame"));
				if(jObj.has("scale"))
					scale = jObj.getInt("scale");
				else
					scale = 1;
				if(jObj.has("offset")) {
					String temp = jObj.getString("offset");
					try {
						// Each offset part is tried as an int, then as a float truncated toward
						// zero, so "12.7, 4" gives 12 and 4.
						offset_X = Integer.parseInt(temp.split(",")[0].trim());
					} catch(NumberFormatException ne) {
						offset_X = (int)Float.parseFloat(temp.split(",")[0].trim());
					}
					try {
						offset_Y = Integer.parseInt(temp.split(",")[1].trim());
					} catch(NumberFormatException ne) {
						offset_Y = (int)Float.parseFloat(temp.split(",")[1].trim());
					}
					// The parsed offset is discarded; hotspots are placed without offset
					offset_X = 0;
					offset_Y = 0;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				if(jObj.has("ImageName"))
					imageName = jObj.getString("ImageName");
				
				if(jObj.has("Text"))
					mCalloutText = jObj.getString("Text");

			} catch(JSONException e) {
				e.printStackTrace();
			}

			try {
				/*
				 * Default tap listener: shows the callout
				 */

				if(mTransparentImage != null) {
					// The default listener shows the callout on tap with action "appear"; a
					// touchfx tap action below replaces it, because a view keeps only its last
					// touch listener.
					CustomEventListener calloutListener = new CustomEventListener("","appear","",context);
					if(mCallOutLayout != null) {
						// The gone animation is started on the callout at once with fill-after, so
						// its end state holds until a listener acts on the callout.
						Animation anim = AnimationUtils.loadAnimation(context, R.anim.gone);
						anim.setFillEnabled(true);
						anim.setFillAfter(true);
						mCallOutLayout.startAnimation(anim);
						calloutListener.setCallOut(mCallOutLayout);
					}
					mTransparentImage.setOnTouchListener(calloutListener);
				}
				/*
				 * Code for single tap below
				 */
				if(jObj.has("touchfx")) {
					// Any touchfx or accelerometerfx entry marks the layer as having an effect,
					// even when no tap or shake object follows.
					isEffect(true);
					JSONObject touchfxObject = jObj.getJSONObject("touchfx");

					if(touchfxObject.has("tap")) {
						String  data = null, action = null, type = null;
						JSONObject tapObject = touchfxObject.getJSONObject("tap");

						if(tapObject.has("type")) {
							type = tapObject.getString("type");
						}
						if(tapObject.has("action")) {
							action = tapObject.getString("action");
							if(action.equals("appear")) {
								Animation anim = AnimationUtils.loadAnimation(context, R.anim.gone);
								anim.setFillEnabled(true);
								anim.setFillAfter(true);
								if(mCallOutLayout != null) {
									mCallOutLayout.startAnimation(anim);
								}
							}
						}

						if(tapObject.has("data"))
							data = tapObject.getString("data");

						// Without an "action" key the default callout listener stays in place;
						// type and data may still be null when passed on.
						if(action != null) {
							CustomEventListener listener = new CustomEventListener(type,action,data,context);
							if(mTransparentImage != null) {
								if(mCallOutLayout != null) {
									listener.setCallOut(mCallOutLayout);
								}
								mTransparentImage.setOnTouchListener(listener);
							}
							Log.e("CustomeEventListener","Added CustomeEventListener listener for HotSpot");
						}
					}
				}

				// A shake entry stores its action through setAction and adds this layer to the
				// shared ShakeEventListener.views list; an "appear" action runs the gone animation
				// on the whole layer, not just the callout.
				if(jObj.has("accelerometerfx")) {
					isEffect(true);
					JSONObject accelerometerfxObject = jObj.getJSONObject("accelerometerfx");
					System.out.println("Shake event set for image");
					if(accelerometerfxObject.has("shake")) {
						String action = null;
						JSONObject tapObject = accelerometerfxObject.getJSONObject("shake");

						if(tapObject.has("action")) {
							action = tapObject.getString("action");
							if(action.equals("appear")) {
								Animation anim = AnimationUtils.loadAnimation(context, R.anim.gone);
								anim.setFillEnabled(true);
								anim.setFillAfter(true);
								startAnimation(anim);
							}
						}
						System.out.println("Shake event set for image");
						Log.e("CustomeEventListener","Added CustomeEventListener listener");
						if(action != null) {
							setAction(action);
						}
						ShakeEventListener.views.add(this);
					}
				}

			} catch(Exception e) {
				// Any failure in effect parsing is printed and dropped, keeping whatever listeners
				// were attached before it.
				e.printStackTrace();
			}
		}
        
		//Decode the images
        if(imageName==null || imageName.equals("")){
        	System.out.println("Image Not found so setting default image");
           } else {
        	// Images are looked up as DOWNLOAD_ROOT, then the book id, a slash and the image name,
        	// so book "b1" with "pea.png" reads DOWNLOAD_ROOT + "b1/pea.png".
        	String imagePath = GlobalClass.DOWNLOAD_ROOT+bookid+"/"+imageName;
			File f = new File(imagePath);
			// When the file is absent, the image data is written first and then decoded from the
			// same path.
			if (!f.exists()) {
				if(jObj!=null && jObj.has("Image")) {
					try {
						writeImageData(jObj.getString("Image"), imagePath);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					try{
						// DecodeFile keeps both sides at 256 or more where the source allows; the
						// result is then stretched to a fixed 250 by 150 whatever its aspect
						// ratio, and CENTER shows it at that size.
						Bitmap bp = DecodeFile(f, 256);

						Bitmap bmp = null;
						if(bp != null)
							bmp = Bitmap.createScaledBitmap(bp, 250, 150, true);
						if(mImageBox != null) {
							mImageBox.setScaleType(ImageView.ScaleType.CENTER);
							if(bmp != null) {
								mImageBox.setImageBitmap(bmp);
								System.out.println("bmp size is "+bmp.getWidth()+"--,--"+bmp.getHeight());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						System.err.println(" Caught an exception setting default image");
					}catch (OutOfMemoryError er) {
						er.printStackTrace();
					}

				}
			} else {
				// An existing file is decoded the same way; if decoding fails, null is passed to
				// setImageBitmap and the view shows no picture.
				Bitmap bp = null, bmp = null;
				try {
					if(imagePath != null && imagePath.length() > 0)
						bp = DecodeFile(f, 256);
					if(bp != null) 
						bmp = Bitmap.createScaledBitmap(bp, 250, 150, true);
					if(mImageBox != null) {
						mImageBox.setScaleType(ImageView.ScaleType.CENTER);
						mImageBox.setImageBitmap(bmp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}catch (OutOfMemoryError er) {
					er.printStackTrace();
				}

			}
		}
        // Setting Text 
		
		if( mTextBox != null) {
			if(mCalloutText != null)
				mTextBox.setText(mCalloutText);
			mTextBox.setTextColor(Color.BLACK);
			// Text size follows the screen scale: a factor of 1.18 gives scalePx 1 and a size of
			// 15, and 2.36 gives 31; setTextSize takes scaled pixels.
			float scalePx = (float)(GlobalClass.getScallingFactor() / 1.18 );  
			mTextBox.setTextSize((16* scalePx)-1);
		}
		// ypos is where the callout top would sit, 210 pixels above the frame; -1 without a frame
		// sends placement to the second branch.
		float ypos = -1;
		if(mFrame!=null)
			ypos = mFrame.framePosition_Y-210;

		int callOutPosition = 1;
		if(ypos >= 0) {
			// The callout needs 350 pixels right of the frame. With RESULT_X 800, a frame at x 600
			// gives 950, so the layer is padded to x 250 and the touch target anchors right. A
			// frame at x 100 pads to x 100 and anchors left.
			if(mFrame.framePosition_X+350 <= GlobalClass.RESULT_X) {
				setPadding((int)Math.floor(mFrame.framePosition_X), Math.round(mFrame.framePosition_Y)-210, 0, 0);
				callOutPosition = 1;
			}
			else {
				setPadding((int)Math.floor(mFrame.framePosition_X)-350, Math.round(mFrame.framePosition_Y)-210, 0, 0);
				callOutPosition = -1;
			}
			if(mTextBox != null) {
				mTextBox.setGravity(Gravity.CENTER);
				mTextBox.setPadding(20, 0, 20, 10);
				mTextBox.setWidth(300);
			}
			if(mImageBox != null) {
				mImageBox.setPadding(0, 10, 0, 0);
			}

			if(mContext != null && mCallOutLayout != null) {
				mCallOutLayout.setOrientation(LinearLayout.VERTICAL);
				
				FrameLayout.LayoutParams param;
					// In this branch the callout is lifted above the frame, so the 40 by 40 target
					// sits at its bottom corner on the frame side.
					param = new FrameLayout.LayoutParams(40,40);
					if(callOutPosition == 1) {
						param.gravity = Gravity.LEFT | Gravity.BOTTOM;
					} else if(callOutPosition == -1) {
						param.gravity = Gravity.RIGHT  |Gravity.BOTTOM;
					}	
				// The image goes in at index 0 and the text at index 1, so the picture is always
				// above the text. The touch target is added after the callout, so it is drawn over
				// it and gets touches first.
				mCallOutLayout.addView(mImageBox, 0);
				mCallOutLayout.addView(mTextBox, 1);

				mHotSpotLayout.addView(mCallOutLayout);
				
				mHotSpotLayout.addView(mTransparentImage, param);

				addView(mHotSpotLayout);
			}
		}
		else {
			// With no room above, the layer is padded to the frame's own y and the touch target
			// anchors at a top corner instead; a null frame leaves the padding unchanged, at the
			// origin.
			if(mFrame == null || mFrame.framePosition_X+350 <= GlobalClass.RESULT_X) {
				if(mFrame != null)
					setPadding((int)Math.floor(mFrame.framePosition_X), Math.round(mFrame.framePosition_Y), 0, 0);
				callOutPosition = 1;
			}
			else {
				setPadding((int)Math.floor(mFrame.framePosition_X-350), Math.round(mFrame.framePosition_Y), 0, 0);
				callOutPosition = -1;
			}
			if(mTextBox != null) {
				mTextBox.setGravity(Gravity.CENTER);
				mTextBox.setPadding(20, 0, 20, 10);
				mTextBox.setWidth(300);
			}
			if(mImageBox != null) {
				mImageBox.setPadding(0, 10, 0, 0);
			}

			if(mContext != null && mCallOutLayout != null) {
				
				mCallOutLayout.setOrientation(LinearLayout.VERTICAL);
				
				FrameLayout.LayoutParams param;
					param = new FrameLayout.LayoutParams(40,40);
					if(callOutPosition == 1) {
						param.gravity = Gravity.LEFT | Gravity.TOP;
					} else if(callOutPosition == -1) {
						param.gravity = Gravity.RIGHT  |Gravity.TOP;
					}	
				mCallOutLayout.addView(mImageBox, 0);
				
				mCallOutLayout.addView(mTextBox, 1);

				mHotSpotLayout.addView(mCallOutLayout);
				
				mHotSpotLayout.addView(mTransparentImage, param);

				addView(mHotSpotLayout);
			}
		}
	}

	/**
	 * Delegates to Layer.writeBase64Data, which creates the parent folders and writes the decoded
	 * bytes.
	 */
	private void writeImageData(String imageData, String filePath) {
		writeBase64Data(imageData, filePath);
	}


	/**
	 * To decode image
	 * @param f - file to decode
	 * @param maxSize - Maximum size of image to decode.
	 * @return the decoded bitmap, or null on failure
	 */
	private Bitmap DecodeFile(File f, int maxSize){
		// The first pass reads only the bounds; the loop doubles the sample size while both halved
		// sides stay at or above maxSize. For a 1024 by 768 file and 256, scale 1 gives 512 and
		// 384, so scale becomes 2; then 256 and 192 stops the loop, and the second pass decodes
		// 512 by 384. Any failure returns null.
		Bitmap bitmap = null;
		try {

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream = new FileInputStream(f);
			BitmapFactory.decodeStream(stream,null,o);
			stream.close();
			final int REQUIRED_SIZE = maxSize;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while(true){
				if(width_tmp/scale/2 < REQUIRED_SIZE || height_tmp/scale/2 < REQUIRED_SIZE) 
					break;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// A fresh stream is opened because the bounds pass has already read the first one to
			// its end and closed it.
			stream = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(stream, null, o2);
			stream.close();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		catch (OutOfMemoryError er) {
			er.printStackTrace();
		}

		return bitmap;
	}
}
