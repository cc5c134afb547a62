/*
 * Holds a frame's integer size and floating-point position, built either from four ints or from a
 * JSON object. The JSON fields "FrameSize" and "FramePosition" are strings holding a
 * comma-separated pair with one wrapping character at each end. When GlobalClass.resolution is
 * true, each parsed pair goes through GlobalClass.getScalledPoint: the size with false, the
 * position with true. The setters overwrite the values afterwards without scaling.
 */
package com.velbevel.princessandthepea.util.factory;

import android.graphics.Point;

import com.velbevel.princessandthepea.util.constants.GlobalClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description FRAME OBJECT CONTAINS THE FRAME CONFIG 
 * */

public class Frame {

	public int frameSize_X;
	public int frameSize_Y;

	public float framePosition_X;
	public float framePosition_Y;

	/*
	 * @desc Accepts initial Frame params
	 */
	public Frame(int Frame_X, int frame_Y, int framePos_X, int framePos_Y) {
		this.frameSize_X = Frame_X;
		this.frameSize_Y = frame_Y;
		this.framePosition_X = framePos_X;
		this.framePosition_Y = framePos_Y;
	}

	/*
	 * @desc Accepts FrameJsonObject and initialize the frame dimentions and
	 * position
	 */
	public Frame(JSONObject frameJsonObject) {
		try {
			if (frameJsonObject != null) {
				
				System.out.println(frameJsonObject.toString());
				// Frame size offsets

				if (frameJsonObject.has("FrameSize")) {
					String FrameSize = frameJsonObject.getString("FrameSize");
					// Strips the first and last characters, for example "{120, 80}" becomes "120,
					// 80", which is then split on the comma.
					FrameSize = FrameSize.substring(1, FrameSize.length() - 1);

					try {
						frameSize_X = Integer.parseInt(FrameSize.split(",")[0]
								.trim());
					} catch (NumberFormatException e) {
						// Decimal text falls back to float parsing truncated toward zero, so
						// "120.7" gives 120; text that is not a number at all escapes this
						// constructor, since only JSONException is caught below.
						frameSize_X = (int) Float.parseFloat(FrameSize
								.split(",")[0].trim());

					}

					try {
						frameSize_Y = Integer.parseInt(FrameSize.split(",")[1]
								.trim());
					} catch (NumberFormatException e) {
						frameSize_Y = (int) Float.parseFloat(FrameSize
								.split(",")[1].trim());

					}
					if(GlobalClass.resolution){
						Point pt = GlobalClass.getScalledPoint(frameSize_X, frameSize_Y, false);
						frameSize_X = pt.x;
						frameSize_Y = pt.y;
					}
				}

				// Frame position offsets

				if (frameJsonObject.has("FramePosition")) {

					String FramePosition = frameJsonObject
							.getString("FramePosition");
					FramePosition = FramePosition.substring(1, FramePosition
							.length() - 1);

					try {
						framePosition_X = Float.parseFloat(FramePosition.split(",")[0]
								.trim());
						// Y is truncated to a whole number while X keeps its fraction; on a parse
						// failure, any value set before the failure stays, and the rest remain
						// zero.
						framePosition_Y = (int) Float.parseFloat(FramePosition
								.split(",")[1].trim());
						
					} catch (Exception e) {
						// malformed position is ignored
					}
					System.out.println("GlobalClass.resolution"+GlobalClass.resolution);
					if(GlobalClass.resolution){
						// Scaling still runs when parsing failed, and then applies to whatever
						// position values remain.
						Point pt1 = GlobalClass.getScalledPoint(framePosition_X, framePosition_Y, true);
						framePosition_X = pt1.x;
						framePosition_Y = pt1.y;
					}
				}
			}
		} catch (JSONException e) {

			// Only JSON errors land here, and the fields keep whatever was parsed before the
			// failure.
			e.printStackTrace();
		}
	}

	// Setters

	public void setFrameSize(int frame_X, int frame_Y) {
		this.frameSize_X = frame_X;
		this.frameSize_Y = frame_Y;
	}

	public void setFramePosition(float framePos_X, float framePos_Y) {

		this.framePosition_X = framePos_X;
		this.framePosition_Y = framePos_Y;

	}

}
