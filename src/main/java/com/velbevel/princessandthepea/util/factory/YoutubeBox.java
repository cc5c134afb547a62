/*
 * Builds a layer that shows a video thumbnail as the background of a VideoView, with a 50x50 touch
 * button centred over it. The button's listener gets the "youtube" action and the video ID from
 * the JSON. The thumbnail is cached at the download root under the book id and video title. It is
 * written from the JSON's "videoThumbnail" string when that file is absent, then decoded at
 * reduced size and stretched to the frame. The layer is placed by padding it with the frame
 * position.
 */
package com.velbevel.princessandthepea.util.factory;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.velbevel.princessandthepea.activity.PageActivity;
import com.velbevel.princessandthepea.listener.CustomEventListener;
import com.velbevel.princessandthepea.util.constants.GlobalClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeBox extends Layer{

	private VideoView mYoutubeBox;
	private PageActivity mContext;
	private Frame mFrame;
	private String mVideoTitle;
	private TextView message;
	private Dialog mDialog;
	private int offset_X;
	private int offset_Y;
	private int scale;
	private String mVideoID;
	private ImageView mButton;
	
	public YoutubeBox(PageActivity context,JSONObject jObj,String bookid) {
		super(context);
		mContext = context;
		mYoutubeBox = new VideoView(mContext);
		mButton = new ImageView(mContext);
		if(jObj!=null){
			
			
			try {
				mFrame = new Frame(jObj.getJSONObject("Frame"));
				// Without a "scale" key, scale is 1.
				if(jObj.has("scale"))
					scale = jObj.getInt("scale");
				else 
					scale = 1;
					
				
				// The offset is an "x,y" string. Each part is tried as an int, then as a float cut
				// to an int, so "12.7, 3" gives 12 and 3.
				if(jObj.has("offset")){
					String temp = jObj.getString("offset");
					try{
						offset_X = Integer.parseInt(temp.split(",")[0].trim());
						
					}catch(NumberFormatException nfe){
						offset_X = (int) Float.parseFloat(temp.split(",")[0].trim());
					}

					try{
						offset_Y = Integer.parseInt(temp.split(",")[1].trim());
						
					}catch(NumberFormatException nfe){
						offset_Y = (int) Float.parseFloat(temp.split(",")[1].trim());
					}
					
				}else{
					offset_X = 0;
					offset_Y=0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			// A separate try, so a bad frame or offset still lets the title and ID be read.
			try {
				if(jObj.has("videoTitle"))
					mVideoTitle = jObj.getString("videoTitle");
				
				if(jObj.has("videoID"))
					mVideoID = jObj.getString("videoID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String action = "youtube";
			
			// The listener is built even when no videoID was read, in which case it gets null.
			CustomEventListener listener =new CustomEventListener(null,action,mVideoID,context);
			if(mYoutubeBox!=null&&mButton!=null)
				mButton.setOnTouchListener(listener);
		}
		
		// Without a title no thumbnail is looked up, and the VideoView stays without a background.
		if(mVideoTitle!=null&&!mVideoTitle.equals("")){
			String videoThumbnailPath = GlobalClass.DOWNLOAD_ROOT+bookid+"/"+mVideoTitle;
			// Once the file exists it is reused, and later builds only decode it.
			if(!new File(videoThumbnailPath).exists()){
				// If the file is missing and the JSON has no thumbnail, no background is set.
				if(jObj!=null&&jObj.has("videoThumbnail")){
					try {
						writeVideoData(jObj.getString("videoThumbnail"), videoThumbnailPath);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// the freshly written thumbnail is decoded and scaled to the frame
					Bitmap bmp = null,bp=DecodeFile(new File(videoThumbnailPath), 256);
					
					try{
						// Scaled to the exact frame size, ignoring aspect ratio; a zero or
						// negative frame size leaves no bitmap.
						if(bp!=null&&mFrame!=null&&mFrame.frameSize_X>0&&mFrame.frameSize_Y>0){
							bmp = Bitmap.createScaledBitmap(bp, mFrame.frameSize_X,mFrame.frameSize_Y, true);
						}
						
						if(mYoutubeBox!=null){
							if(bmp!=null){
								Drawable bmpDrawable = new BitmapDrawable(bmp);
								mYoutubeBox.setBackgroundDrawable(bmpDrawable);
							}
							System.out.println("bmp size is " + bmp.getWidth() + "--,--"+bmp.getHeight());
						}
					}catch(Exception e){
						e.printStackTrace();
						System.err.println(" Caught an exception setting default image");
					}
					catch(OutOfMemoryError e){
						e.printStackTrace();
					}
				}
			}
			else{
				// Reads the cached file, then scales and applies it in the same way as the branch
				// above.
				Bitmap bmp = null,bp=null;
				
				try{
					if(videoThumbnailPath!=null&&videoThumbnailPath.length()>0){
						bp= DecodeFile(new File(videoThumbnailPath), 256);
					}
					if(bp!=null&&mFrame!=null&&mFrame.frameSize_X>0&&mFrame.frameSize_Y>0){
						bmp = Bitmap.createScaledBitmap(bp, mFrame.frameSize_X,mFrame.frameSize_Y, true);
						if(bmp!=null)
							System.out.println("bmp size is " + bmp.getWidth() + "--,--"+bmp.getHeight());
					}
					
					if(mYoutubeBox!=null&&bmp!=null){
						Drawable bmpDrawable = new BitmapDrawable(bmp);
						mYoutubeBox.setBackgroundDrawable(bmpDrawable);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				catch(OutOfMemoryError e){
					e.printStackTrace();
				}
			}
		}
		else{
			System.out.println("Image Not found so setting default image");
		}
		// Without a parsed frame the video keeps its own size at the layer's origin.
		if(mFrame != null)
			System.out.println("imageview framesize is "  + mFrame.frameSize_X +"--,--" + mFrame.frameSize_Y);
		if(mYoutubeBox!=null){
			if(mFrame != null){
				System.out.println("imageview framesize is " + mFrame.frameSize_X + "--,--"+mFrame.frameSize_Y);
				// Places the content by padding the layer at the frame position.
				setPadding((int)Math.floor(mFrame.framePosition_X),(int)Math.floor(mFrame.framePosition_Y), 0, 0);
			}
			RelativeLayout youtube = new RelativeLayout(mContext);
			
			// The container wraps its content, while the VideoView takes the frame size, or wraps
			// content when there is no frame.
			RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams params = mFrame != null ? new  RelativeLayout.LayoutParams(mFrame.frameSize_X, mFrame.frameSize_Y)
					: new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The button is a fixed 50x50. It is added after the video, so RelativeLayout draws it
			// on top.
			RelativeLayout.LayoutParams params1 = new  RelativeLayout.LayoutParams(50, 50);
			params1.addRule(RelativeLayout.CENTER_IN_PARENT);
			youtube.setLayoutParams(lparam);
			youtube.addView(mYoutubeBox,params);
			youtube.addView(mButton,params1);
			addView(youtube);
		}
	}
	
	/**
	 * Passes the thumbnail string and target path on to writeBase64Data.
	 */
	private void writeVideoData(String videoThumbnail, String videoThumbnailPath)
	{
		writeBase64Data(videoThumbnail, videoThumbnailPath);
	}

	/**
	 * Returns null on any failure. The sample size doubles while both halved sides stay at least
	 * maxSize: a 1024x768 image with maxSize 256 stops at 2 and decodes to 512x384.
	 */
	private Bitmap DecodeFile(File f,int maxSize){
		
		Bitmap b = null;
		try {

		    //Decode image size

		    BitmapFactory.Options o = new BitmapFactory.Options();

		    o.inJustDecodeBounds = true;

		    

		    FileInputStream fis = new FileInputStream(f);

		    // A bounds-only pass fills outWidth and outHeight without allocating pixels; the
		    // stream is spent afterwards, so it is closed and the file reopened for the real decode.
		    BitmapFactory.decodeStream(fis, null, o);
		    fis.close();


		    int REQUIRED_SIZE = maxSize;

		    

		    int scale = 1;

		    // The loop stops as soon as either side would drop below maxSize, so a side that
		    // started at or above maxSize stays there.
		    while(o.outWidth/scale/2>=REQUIRED_SIZE && o.outHeight/scale/2>=REQUIRED_SIZE)

		        scale*=2;



		    //Decode with inSampleSize

		    BitmapFactory.Options o2 = new BitmapFactory.Options();

		    // BitmapFactory reads inSampleSize as a divisor for each dimension, and the loop only
		    // ever makes it a power of two.
		    o2.inSampleSize = scale;

		    fis = new FileInputStream(f);

		    b = BitmapFactory.decodeStream(fis, null, o2);
		    fis.close();


		} catch (FileNotFoundException e) {

		    e.printStackTrace();

		}catch (Exception e){
			e.printStackTrace();

		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}



		return b;
		
	}
}
