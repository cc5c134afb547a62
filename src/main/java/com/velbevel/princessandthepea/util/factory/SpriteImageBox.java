/*
 * Builds a layer that shows an animated sprite sheet described by a page JSON object. The
 * constructor reads the frame, takes the effect from "touchfx" or else "pagefx", and within it the
 * "tap" or else "onload" entry. For a "sprite" action it reads the frame count, loop flag, sheet
 * name and cell size. It then loads the sheet as a drawable resource and wraps it in a
 * SpriteImageView sized and offset by the frame. Animation calls on the layer are passed on to
 * that view.
 */
package com.velbevel.princessandthepea.util.factory;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.princessandthepea.activity.PageActivity;
import com.velbevel.princessandthepea.listener.CustomEventListener;
import com.velbevel.princessandthepea.util.constants.GlobalClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class SpriteImageBox extends Layer {

	private Dialog mDialog;
	private TextView message;
	private PageActivity mContext;
	private SpriteImageView mImageBox;
	private Frame mFrame;
	/**
	 * Kept from the constructor; "ImageName" is checked again when the sprite view is built.
	 */
	JSONObject imgobj;
	JSONObject tapObject;
	String action = null;
	int sCount;
	boolean loop;
	String sWidth;
	int width;
	String sHeight;
	int height;
	String audioUrl;
	private String imageDisplayName;
	
	public SpriteImageBox(PageActivity context, JSONObject jObj, String bookid) {
		super(context);
		
		mContext = context;
		imgobj = jObj;
		
		if (jObj != null) {
			try {
				mFrame = new Frame(jObj.getJSONObject("Frame"));
				System.out.println("JSON"+jObj);
				isEffect(true);
				System.out.println("JSON--->"+jObj);
				
				JSONObject touchfxObject = null;
				// "touchfx" wins when both keys exist, and the same key later decides between
				// setAction and setPageAction and whether a touch listener is attached.
				if (jObj.has("touchfx")) {
					touchfxObject = jObj.getJSONObject("touchfx");
				}
				else if (jObj.has("pagefx")) {
					touchfxObject = jObj.getJSONObject("pagefx");
				}
				if (touchfxObject != null) {
					if (touchfxObject.has("tap")) {
						tapObject = touchfxObject.getJSONObject("tap");
					}
					else if (touchfxObject.has("onload")) {
						tapObject = touchfxObject.getJSONObject("onload");
					}
					System.out.println("SPRITEIMAGEBOX:::::::::::::::::::::::::tapped");
					
					if (tapObject != null && tapObject.has("action")){
						action = tapObject.getString("action");
						if (jObj.has("touchfx")) {
							setAction(action);
						}
						else{						
							setPageAction(action);
						}
						
						System.out.println("SPRITEIMAGEBOX:::::::::::::::::::::::::"+action);

						if (action.equals("sprite")){
							// These reads only happen when a "sprite" key is present. getInt
							// throws if "spritecount" or "loop" is missing, and the outer catch
							// then leaves the later fields at their defaults.
							if (tapObject.has("sprite")) {
								sCount = tapObject.getInt("spritecount");
								// Looping is on for any value other than 1, so a "loop" of 1 plays
								// the sheet once.
								loop = tapObject.getInt("loop") != 1;
								if (tapObject.has("spritename")) {
									imageDisplayName = tapObject.getString("spritename").toLowerCase();
								}else{
									System.out.println("SpriteIMAGEBOX-null");
								}
								System.out.println("SpriteIMAGEBOX:::::::::::::::::::::::::"+imageDisplayName);
								// Sizes may arrive as decimals: "120" parses directly, while
								// "120.5" fails parseInt and falls back to the float path, where
								// the cast truncates it to 120.
								try {
									sWidth = tapObject.getString("width");
									width = Integer.parseInt(sWidth);
								} catch (NumberFormatException e) {
									width = (int) Float.parseFloat(sWidth);
								}
								try {
									sHeight = tapObject.getString("height");
									height = Integer.parseInt(sHeight);
								} catch (NumberFormatException e) {
									height = (int) Float.parseFloat(sHeight);
								}
							}
						}
					}
				}
				
			} catch (Exception e) {e.printStackTrace();}
		}
		
		
		
		/******** SPRITE SHEET LOADED FROM DRAWABLE RESOURCES *******/
		System.out.println("Sprite file1"+imageDisplayName);
		// No sprite name means no view is added, and the layer stays empty.
		if (imageDisplayName != null && !imageDisplayName.equals("")){
			String imagePath = GlobalClass.DOWNLOAD_ROOT + bookid + "/"+ imageDisplayName;
			File imgFile = new File(imagePath);
			boolean exists = imgFile.exists();
			System.out.println("Sprite file"+imagePath+exists);
			// The resource name is the page number followed by the lower-cased name up to its
			// first dot. For example, page 3 with "Pea.png" gives "3pea".
			imageDisplayName = String.valueOf(GlobalClass.getPageNo())+imageDisplayName.substring(0,imageDisplayName.indexOf(".")).toLowerCase();

			BitmapFactory.Options o=new BitmapFactory.Options();
			o.inScaled = true;        
			o.inDither = false;    
			o.inPreferredConfig = Bitmap.Config.RGB_565;
			o.inPreferQualityOverSpeed = false;
			o.inPurgeable = true;
			o.inInputShareable = true;
			
			// The image is looked up among the drawables by that name; the downloaded file path
			// above is only printed.
			Bitmap bp = BitmapFactory.decodeResource(getResources(), context.getResources()
					.getIdentifier("drawable/"+ imageDisplayName, null, mContext.getPackageName()), o);
			// A null decode skips building the view, so mImageBox stays null and the block below
			// does nothing.
			if(bp!=null){
				System.out.println("bp "+bp.getHeight()+","+bp.getWidth());
				
				try {
					// Only an "ImageName" of fl_1a, in any case, passes check as false, which
					// makes the sprite view skip the first column of every row.
					if (jObj.has("ImageName") && jObj.getString("ImageName").equalsIgnoreCase("fl_1a")) {
						mImageBox = new SpriteImageView(bp, context, loop , sCount, 
								width, height, mFrame, 0, 0,false);
					}else{
						mImageBox = new SpriteImageView(bp, context, loop, sCount, 
								width, height, mFrame, 0, 0, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);
				// Only a touchfx action gets the touch listener; a pagefx action runs on page load.
				if (action != null && jObj.has("touchfx")) {
					setAction(action);
					CustomEventListener eventListener = new CustomEventListener(null, action, null, mContext);
					if (mImageBox != null) {
						mImageBox.setOnTouchListener(eventListener);
						Log.e("CustomeEventListener", "Added CustomeEventListener listener for SpriteImageBox("
								+ action + ")");					
					}
					if (action != null) {
						setAction(action);
					}
					Log.e("CustomeEventListener", "Added CustomeEventListener listener for SpriteImageBox("
							+ action + ")");
					
				}
			}
			
			if (mImageBox != null) {
				System.out.println("sprite framesize is "+mFrame.frameSize_X+"--,--"+mFrame.frameSize_Y);
				mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);
				// The view takes the frame's size, and the padding shifts it by the frame's
				// position inside the layer: X is floored and Y is rounded.
				mImageBox.setLayoutParams(new RelativeLayout.LayoutParams(
						mFrame.frameSize_X, mFrame.frameSize_Y));
				if (mFrame != null) {
					setPadding((int) Math.floor(mFrame.framePosition_X), 
							(int) Math.round(mFrame.framePosition_Y), 0, 0);
				}
				addView(mImageBox);
			}
		}
	}
		private void writeImageData(String imageData, String filePath) {
		}

		public String getAudioUrl() {
			return audioUrl;
		}

		public void setAudioUrl(String audioUrl) {
			this.audioUrl = audioUrl;
		}

	/**
	 * Picks a power-of-two sample size so the decoded image stays at least requiredSize on both
	 * sides. For a 1000x800 file with requiredSize 200, it halves to 500x400 and then 250x200,
	 * stops because 125 < 200, and decodes with scale 4.
	 */
	private Bitmap DecodeFile(File f,int requiredSize){
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options bOption = new BitmapFactory.Options();
			// The first pass reads only the dimensions. The stream is opened again for the real
			// decode because this pass has consumed it.
			bOption.inJustDecodeBounds = true;

			FileInputStream stream = new FileInputStream(f);
			BitmapFactory.decodeStream(stream, null, bOption);

			int width_tmp = bOption.outWidth, height_tmp = bOption.outHeight;
			int scale = 1;

			while (true) {
				if (width_tmp / 2 < requiredSize
						|| height_tmp / 2 < requiredSize) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options bo = new BitmapFactory.Options();
			bo.inSampleSize = scale;
			stream = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(stream, null, bo);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
			
		}
		return bitmap;
	}

	@Override
	public void startAnimation(Animation animation) {
		// The Animation argument is not used; this starts the sprite view's own frame thread.
		mImageBox.startAnimation();
	}

	@Override
	public void clearAnimation() {
		mImageBox.clearAnimation();
	}

}
