package com.velbevel.princessandthepea.util.bean;

import com.velbevel.princessandthepea.util.factory.Layer;

import java.util.ArrayList;

/**
 * A page's id and its layers, as read from the page JSON.
 */
public class PageBean {
	public ArrayList<Layer> layers = new ArrayList<Layer>();
	private String id;
	/** Layers already handed out by getLayerWithZindex. */
	private ArrayList<Layer> handedOut = new ArrayList<Layer>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the first layer with this z-index not returned before, so that layers sharing one
	 * z-index each come back once, in their order; null when none is left.
	 */
	public Layer getLayerWithZindex(int zIndex) {
		for (Layer layer : layers) {
			// handedOut is never cleared, so once a layer has been returned, this bean never
			// returns it again.
			if (layer.getzIndex() == zIndex && !handedOut.contains(layer)) {
				handedOut.add(layer);
				return layer;
			}
		}
		return null;
	}
}
