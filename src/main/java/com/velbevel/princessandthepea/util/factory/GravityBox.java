/*
 * A layer that hosts either a SimulateView or a BounceView and feeds it an image and a starting
 * position from a JSON description. Each constructor parses the optional "Frame" first, because
 * getImageBitmap scales to mFrame's size; without a Frame, or without a positive size, the image
 * passed on is null. The image is read from the book's download folder, and if the file is missing
 * it is first written there from the JSON "Image" field. An onload pagefx action is forwarded to
 * setPageAction, and startSimulation and stopSimulation forward to whichever view this box holds.
 */
package com.velbevel.princessandthepea.util.factory;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.velbevel.princessandthepea.activity.PageActivity;
import com.velbevel.princessandthepea.util.constants.GlobalClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class GravityBox extends Layer {

	private Frame mFrame;
	private PageActivity mContext;
	private String action;
	private SimulateView mSimulateView;
	private Dialog mDialog;
	private BounceView mBounceView;
	private Bitmap imageBitmap;
	private String bookid;
	private TextView message;

	public GravityBox(Context context, JSONObject simulateJSON,
			SimulateView simulateView, String bookid) {
		super(context);

		mSimulateView = simulateView;
		this.bookid = bookid;
		// The context must be a PageActivity, otherwise this cast throws ClassCastException.
		mContext = (PageActivity) context;
		try {
			if (simulateJSON.has("Frame")) {
				mFrame = new Frame(simulateJSON.getJSONObject("Frame"));
				// Any failure while reading the Frame is only printed, leaving mFrame null and the
				// initial position unset.
				mSimulateView.setInitialPosition(mFrame.framePosition_X,
						mFrame.framePosition_Y);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		imageBitmap = getImageBitmap(simulateJSON);
		mSimulateView.setImage(imageBitmap);
		hasOnLoadPageEffect(simulateJSON);

		addView(mSimulateView);
	}

	public GravityBox(Context context, JSONObject simulateJSON,
			BounceView mBounceView, String bookid) {
		super(context);

		mContext = (PageActivity) context;
		this.bookid = bookid;
		this.mBounceView = mBounceView;
		try {
			if (simulateJSON.has("Frame")) {
				mFrame = new Frame(simulateJSON.getJSONObject("Frame"));
				// Same order as the other constructor: the position is set from the Frame before
				// the image is loaded and scaled.
				mBounceView.setInitialPosition(mFrame.framePosition_X,
						mFrame.framePosition_Y);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		imageBitmap = getImageBitmap(simulateJSON);
		mBounceView.setImage(imageBitmap);
		hasOnLoadPageEffect(simulateJSON);
		addView(mBounceView);
	}

	private void hasOnLoadPageEffect(JSONObject simulateJSON) {
		try {
			if (simulateJSON != null && simulateJSON.has("pagefx")) {
				JSONObject pageFXjsonObject = simulateJSON
						.getJSONObject("pagefx");
				if (pageFXjsonObject.has("onload")) {
					pageFXjsonObject = pageFXjsonObject.getJSONObject("onload");
					if (pageFXjsonObject.has("action")) {
						String action = pageFXjsonObject.getString("action");
						if (action != null) {
							// The value goes to setPageAction, not to the action field that
							// getAction returns.
							this.setPageAction(action);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Bitmap getImageBitmap(JSONObject simulateJSON) {
		String ImageName = null;
		String imagePath = null;
		try {
			if (simulateJSON.has("ImageName"))
				ImageName = simulateJSON.getString("ImageName");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (ImageName != null && !ImageName.equals("")) {
			// No separator is inserted after DOWNLOAD_ROOT, only between bookid and ImageName.
			imagePath = GlobalClass.DOWNLOAD_ROOT + bookid + "/" + ImageName;
			Bitmap bp = null, bmp = null;
			if (!new File(imagePath).exists()) {
				// write image to File system
				if (simulateJSON != null && simulateJSON.has("Image")) {
					try {
						// Writes the file through writeBase64Data so the decode below can read it
						// from disk like a cached image.
						writeImageData(simulateJSON.getString("Image"),
								imagePath);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {

						// The image is decoded downsampled toward 256 pixels and then stretched to
						// the exact frame size, so the frame size, not the file, fixes the final
						// dimensions.
						bp = DecodeFile(new File(imagePath),
								256);
						if (bp != null && mFrame != null
								&& mFrame.frameSize_X > 0
								&& mFrame.frameSize_Y > 0) {
							bmp = Bitmap.createScaledBitmap(bp,
									mFrame.frameSize_X, mFrame.frameSize_Y,
									true);
						}
						// Null here means decoding failed or the frame has no positive size; the
						// unscaled decode is then not returned.
						return bmp;

					} catch (Exception e) {
						e.printStackTrace();
						System.err
								.println(" Caught an exception setting default image");
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}

				}
			} else {
				try {
					if (imagePath != null && imagePath.length() > 0)
						bp = DecodeFile(new File(imagePath),
								256);
					if (bp != null && mFrame != null && mFrame.frameSize_X > 0
							&& mFrame.frameSize_Y > 0) {
						bmp = Bitmap.createScaledBitmap(bp, mFrame.frameSize_X,
								mFrame.frameSize_Y, true);
						if (bmp != null) {
							System.out.println("bmp size is " + bmp.getWidth()
									+ "--,--" + bmp.getHeight());
							return bmp;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	private void writeImageData(String ImageStringData, String filePath) {
		writeBase64Data(ImageStringData, filePath);
	}

	private Bitmap DecodeFile(File f, int REQUIRED_SIZE) {
		Bitmap bitmap = null;
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight without allocating pixels, which is
			// why the stream must be reopened for the real decode.
			o.inJustDecodeBounds = true;
			FileInputStream stream = new FileInputStream(f);
			BitmapFactory.decodeStream(stream, null, o);
			stream.close();

			// Find the correct scale value. It should be the power of 2.

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halving continues while both halved sides stay at least REQUIRED_SIZE. For example,
			// a 1024x768 image with 256 passes once (512x384, scale 2), then stops because 384/2 =
			// 192 < 256, so decoding samples every second pixel.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			stream = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(stream, null,
					o2);
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public void startSimulation() {
		// SimulateView takes precedence; a box built with a BounceView has mSimulateView null, so
		// the call falls through to it.
		if (mSimulateView != null)
			mSimulateView.startSimulation();
		else if (mBounceView != null)
			mBounceView.startSimulation();
	}

	public void stopSimulation() {
		if (mSimulateView != null)
			mSimulateView.stopSimulation();
		else if (mBounceView != null)
			mBounceView.stopSimulation();
	}

	@Override
	public String getAction() {
		// This field changes only through setAction; the constructors never assign it.
		return action;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}
}
