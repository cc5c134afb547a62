/*
 * A RelativeLayout base for page layers that holds a z index, an effect flag, a tap or shake
 * action and a page-load action; subclasses set these while parsing JSON.
 */
package com.velbevel.princessandthepea.util.factory;

import android.content.Context;
import android.util.Base64;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Layer extends RelativeLayout {
	public int zIndex;
	private boolean hasEffect;
	private String action;
	private String pageAction;

	public boolean hasEffect() {
		return hasEffect;
	}

	public void isEffect(boolean hasEffect) {
		this.hasEffect = hasEffect;
	}

	/**
	 * Only this constructor fills the parent and stores a z index; the one-argument form leaves
	 * zIndex at 0 and sets no layout params.
	 */
	public Layer(Context context, int zIndex) {
		super(context);
		this.zIndex = zIndex;
		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}

	public Layer(Context context) {
		super(context);
	}
	
	/**
	 * The position is applied as left and top padding, rounded down, so 12.9 becomes 12.
	 */
	public void setPosition(float x, float y) {
		setPadding((int)Math.floor(x), (int)Math.floor(y), 0, 0);
	}

	public int getzIndex() {
		return zIndex;
	}

	public void setzIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @return the pageAction
	 */
	public String getPageAction() {
		return pageAction;
	}

	/**
	 * @param pageAction the pageAction to set
	 */
	public void setPageAction(String pageAction) {
		this.pageAction = pageAction;
	}

	/**
	 * Writes image data that the page JSON carries as base64 to the file, making its folder.
	 */
	protected static void writeBase64Data(String base64Data, String filePath) {
		// The parent folders are created first so the stream can open; the bytes are decoded with
		// Base64.DEFAULT.
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(Base64.decode(base64Data, Base64.DEFAULT));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
