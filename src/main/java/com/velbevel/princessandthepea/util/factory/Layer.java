package com.velbevel.princessandthepea.util.factory;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A full-screen layer that holds one page element, positioned by top-left padding; zIndex orders
 * layers.
 */
public class Layer extends RelativeLayout {
	public int zIndex;
	private boolean hasEffect;
	private String action;
	private String pageAction;

	public boolean hasEffect() {
		return hasEffect;
	}

	/**
	 * Sets the flag for whether this layer carries a touch, page or shake effect.
	 */
	public void isEffect(boolean hasEffect) {
		this.hasEffect = hasEffect;
	}

	/**
	 * Only this constructor sets fill-parent params; the single-argument one leaves layout params
	 * to the caller.
	 */
	public Layer(Context context, int zIndex) {
		super(context);
		this.zIndex = zIndex;
		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}

	public Layer(Context context) {
		super(context);
	}
	
	public void setPosition(float x, float y) {
		// Floors both coordinates, so 10.9 gives 10 px.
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

}
