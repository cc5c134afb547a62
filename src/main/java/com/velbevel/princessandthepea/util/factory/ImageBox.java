/*
 * Builds a page image layer from one page JSON object: an AnimImageView sized to the frame and
 * placed through the layer's padding. Effects come from the "touchfx" tap, "pagefx" onload and
 * "accelerometerfx" shake entries. Each stores an action on the layer; the tap also attaches a
 * CustomEventListener to the image, and the shake registers the layer with ShakeEventListener. The
 * bitmap comes from a file under the book's download folder when it exists, and otherwise from a
 * bundled drawable named after the page number and the image name.
 */
package com.velbevel.princessandthepea.util.factory;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.princessandthepea.R;
import com.velbevel.princessandthepea.activity.PageActivity;
import com.velbevel.princessandthepea.listener.CustomEventListener;
import com.velbevel.princessandthepea.listener.ShakeEventListener;
import com.velbevel.princessandthepea.util.constants.GlobalClass;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is dealing with ImageBox operations
 */

public class ImageBox extends Layer {
	private AnimImageView    mImageBox;
	private PageActivity mContext;
	private Frame        mFrame;
	private TextView message;
	private Dialog mDialog;
	private String imageName;
	private int scale, offset_X, offset_Y;
	/**
	 * The source JSON and the book id are stored here, and this class only stores them.
	 */
	JSONObject spriteBoxJson ;
	/**
	 * For an onload action of "audio", voiceUrl holds the whole onload JSON object as a string,
	 * not just a URL.
	 */
	String voiceUrl;
	String audioUrl;
	String bookId;


	/**
	 * Builds an image layer from one page JSON object. Without a parsed frame the image keeps its
	 * own size at the layer's origin.
	 */
	public ImageBox(PageActivity context, JSONObject jObj, String bookid) {
		super(context);

		mContext = context;
		mImageBox = new AnimImageView(mContext);
		spriteBoxJson =jObj;
		bookId=bookid;

		if(jObj != null) {

			try {
				mFrame = new Frame(jObj.getJSONObject("Frame"));
				if(jObj.has("scale"))
					scale = jObj.getInt("scale");
				else
					scale = 1;
				// Unlike HotspotBox, the parsed offsets are kept, so "7.9,3" gives 7 and 3;
				// without "offset" both are 0.
				if(jObj.has("offset")) {
					String temp = jObj.getString("offset");
					try {
						offset_X = Integer.parseInt(temp.split(",")[0].trim());
					} catch(NumberFormatException ne) {
						offset_X = (int)Float.parseFloat(temp.split(",")[0].trim());
					}
					try {
						offset_Y = Integer.parseInt(temp.split(",")[1].trim());
					} catch(NumberFormatException ne) {
						offset_Y = (int)Float.parseFloat(temp.split(",")[1].trim());
					}
				} else {
					offset_X = 0;
					offset_Y = 0;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				if(jObj.has("ImageName"))
					imageName = jObj.getString("ImageName");
			} catch(JSONException e) {
				e.printStackTrace();
			}

			try {
				if(jObj.has("touchfx")) {
					isEffect(true);
					JSONObject touchfxObject = jObj.getJSONObject("touchfx");
					if(touchfxObject.has("tap")) {
						String data = null, action = null, type = null;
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
								
									mImageBox.startAnimation(anim);
								
							}

							if(action.equals("sprite")) {
								
							}
						}
						if(tapObject.has("data"))
							data = tapObject.getString("data");
						// The tap action is stored on the layer. A shake action parsed later
						// overwrites it, because Layer has a single action field.
						if(action != null) {
							setAction(action);
							CustomEventListener listener = new CustomEventListener(type,action,data,context);
							if(mImageBox != null)
								mImageBox.setOnTouchListener(listener);
							if(action != null) {
								setAction(action);
							}
							Log.e("CustomeEventListener","Added CustomeEventListener listener for ImageBox");
						}
					}
				}

				// An onload entry sets the layer's page action, which is kept apart from the tap
				// and shake action.
				if(jObj.has("pagefx")) {
					isEffect(true);
					JSONObject pagefxObject = jObj.getJSONObject("pagefx");

					if(pagefxObject.has("onload")) {
						String action = null;
						JSONObject tapObject = pagefxObject.getJSONObject("onload");

						if(tapObject.has("action")) {
							action = tapObject.getString("action");
						}
						Log.e("CustomeEventListener","Added CustomeEventListener listener");
						if("audio".equals(action))
						{
							// getString throws when an audio entry has no "data", which ends
							// effect parsing before the shake block.
							String url= tapObject.getString("data");
							voiceUrl =tapObject.toString();
						}

						if(action != null) {
							setPageAction(action);
						}
					}
				}

				if(jObj.has("accelerometerfx")) {
					isEffect(true);
					JSONObject accelerometerfxObject = jObj.getJSONObject("accelerometerfx");

					if(accelerometerfxObject.has("shake")) {
						String action = null;
						JSONObject tapObject = accelerometerfxObject.getJSONObject("shake");

						if(tapObject.has("action")) {
							setAction(action);
							action = tapObject.getString("action");
							if(action.equals("appear")) {
								Animation anim = AnimationUtils.loadAnimation(context, R.anim.gone);
								anim.setFillEnabled(true);
								anim.setFillAfter(true);
								
									startAnimation(anim);
								
							}
							if(action != null) {
								setAction(action);
							}
						}
						Log.e("CustomeEventListener","Added CustomeEventListener listener");
						// The layer joins the shared shake list even when the shake entry has no
						// action key.
						ShakeEventListener.views.add(this);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
        
        //Decode the image
		if(imageName != null && !imageName.equals("")) {
			String imagePath = GlobalClass.DOWNLOAD_ROOT+bookid+"/"+imageName;
			File f = new File(imagePath);
			// Without a downloaded file, the bundled drawable "drawable/" + page number +
			// lowercased name without its extension is used; page 3 with "Bed.png" gives
			// "drawable/3bed". A name without a dot makes substring throw, which is caught below
			// and leaves no image.
			if (!f.exists()) {
				if(jObj!=null && jObj.has("ImageName")) {
					try{
						Bitmap bp = BitmapFactory.decodeResource(getResources(), context
								.getResources().getIdentifier("drawable/"+GlobalClass.getPageNo()+imageName.substring(0,imageName.indexOf(".")).toLowerCase(), null, mContext.getPackageName()));
						Bitmap bmp = null;
						// A scaled copy is made only when the frame has a positive size; otherwise
						// bmp stays null.
						if(bp != null && mFrame != null && mFrame.frameSize_X>0 && mFrame.frameSize_Y>0)
							bmp = Bitmap.createScaledBitmap(bp, mFrame.frameSize_X, mFrame.frameSize_Y, true);
						if(mImageBox != null) {
							mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);
							if(bp != null) {
								mImageBox.setImageBitmap(bmp);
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
				// An existing file is decoded at full size; FIT_XY together with the frame-sized
				// layout params below stretches it to the frame.
				Bitmap bp = null, bmp = null;
				try {
					if(imagePath != null && imagePath.length() > 0)
						bp = BitmapFactory.decodeFile(imagePath);
					if(bp != null && mFrame != null && mFrame.frameSize_X>0 && mFrame.frameSize_Y>0) {
						bmp = Bitmap.createScaledBitmap(bp, mFrame.frameSize_X, mFrame.frameSize_Y, true);
						if(bmp != null) {
							System.out.println("Resized Image Name :"+imageName+"bmp size is "+bmp.getWidth()+"--,--"+bmp.getHeight());
						}
					}
					if(mImageBox != null) {
						mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);
						mImageBox.setImageBitmap(bp);
					}
				} catch (Exception e) {
				}catch (OutOfMemoryError er) {
					er.printStackTrace();
				}
			}
		}
         // The frame size in pixels becomes the view's width and height; without a frame the view
         // keeps its own size.
         if(mImageBox != null && mFrame != null) {
			mImageBox.setLayoutParams(new RelativeLayout.LayoutParams(mFrame.frameSize_X, mFrame.frameSize_Y));
		}
		// The position is applied as padding on the layer, so the image is offset inside the layer
		// rather than moved.
		if(mFrame != null)
			setPadding((int)Math.floor(mFrame.framePosition_X), Math.round(mFrame.framePosition_Y), 0, 0);
		addView(mImageBox);
	}
	
	private void writeImageData(String imageData, String filePath) {
	

	}
	
	/**
	 * @return the audioUrl
	 */
	public String getAudioUrl() {
		return audioUrl;
	}
	/**
	 * @param audioUrl the audioUrl to set
	 */
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	
	/**
	 * To decode the page drawable named by imageName
	 * @param f - not used; the resource is looked up from imageName
	 * @param maxSize - Maximum size of image to decode.
	 * @return the decoded bitmap, or null on failure
	 */
	private Bitmap DecodeFile(String f, int maxSize){
		// Uses the same downsampling loop as HotspotBox, but applied to the drawable named from
		// the page number and the full imageName, extension included.
		Bitmap bitmap = null;
		try {
         
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			BitmapFactory.decodeResource(getResources(),
					mContext.getResources().
						getIdentifier("drawable/"+GlobalClass.getPageNo()+
								imageName,
								null, 
								mContext.getPackageName()), o);

	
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
			bitmap = BitmapFactory.decodeResource(getResources(),
					mContext.getResources().
						getIdentifier("drawable/"+GlobalClass.getPageNo()+imageName,
								null, 
								mContext.getPackageName()), o2);
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError er) {
			er.printStackTrace();
		}

		return bitmap;
	}
}
