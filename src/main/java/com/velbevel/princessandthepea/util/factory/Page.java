/*
 * Builds one story page as a FrameLayout from a page JSON object. The constructor runs three steps
 * in order: getPageBean reads the text, image, hotspot, video and quiz entries into a PageBean of
 * Layer views; sortLayers reorders those layers by ascending z-index; and addViewsToPage adds them
 * as children, so layers added later draw over earlier ones. For image and video entries,
 * getBounceEffect chooses the layer class and also stores audio effect data in audioUrl and
 * voiceUrls. Float, bounce and shake-driven text boxes go into the static ShakeEventListener.views
 * list, which getPageBean clears before parsing. After construction, startAnim, hasEffect and the
 * getters act on the built layers.
 */
package com.velbevel.princessandthepea.util.factory;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.velbevel.princessandthepea.R;
import com.velbevel.princessandthepea.activity.PageActivity;
import com.velbevel.princessandthepea.listener.CustomEventListener;
import com.velbevel.princessandthepea.listener.ShakeEventListener;
import com.velbevel.princessandthepea.util.bean.PageBean;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Construts page from the each page JSONObject and populates the textBoxes
 * present in the page Bean.
 * 
 */
public class Page extends FrameLayout {

	/** The bookeid. */
	private String bookID;
	/** default type. */
	private final int DEFAULT = -1;

	/** float type. */
	private final int FLOAT = 0;

	/** bounce type. */
	private final int BOUNCE = 1;

	/** sprite type. */
	private final int SPRITE = 2;

	/** The page no. */
	private String pageNo;

	/** The s data. */
	String data = null;

	/**
	 * Holds the QuizBox object as JSON text. Whenever getPageBean sets one of the two quiz fields
	 * it sets the other to null, so at most one of them is non-null for a page.
	 */
	private String quizBoxString;
	private String quizArrayString;
	/**
	 * Set by getBounceEffect to the whole touchfx or pagefx object as JSON text when its tap
	 * action is audio. A later box with a tap audio action overwrites the earlier value.
	 */
	String audioUrl;
	/**
	 * Collects the effect object as JSON text for each audio action that came from onload rather
	 * than tap, in the order the boxes are parsed.
	 */
	ArrayList<String> voiceUrls;

	/** The context. */
	private PageActivity context;

	/**
	 * Holds the z-index-sorted bean after construction. It is null only when the constructor
	 * received a null JSON object.
	 */
	private PageBean pageBean = null;

	/** The x. */
	int x;

	/**
	 * Instantiates a new page.
	 * 
	 * @param context
	 *            the context
	 * @param pageJsonObject
	 *            the JSON object
	 * @param bookID
	 *            the bookID
	 */
	public Page(PageActivity context, JSONObject pageJsonObject, String bookID) {
		super(context);
		this.context = context;
		this.bookID = bookID;
		// The list must exist before getPageBean runs, because getBounceEffect adds to it while
		// the boxes are parsed.
		voiceUrls = new ArrayList<String>();
		// sortLayers builds a new bean from the parsed one, and addViewsToPage then adds its
		// layers in sorted order. Swapping these steps would add the children in JSON order
		// instead.
		pageBean = getPageBean(pageJsonObject);
		pageBean = sortLayers(pageBean);
		addViewsToPage(pageBean);

	}

	/**
	 * Sort layers based on their Z Index value. 
	 * 
	 * @param pageBean2
	 *            : Page bean
	 * @return the page bean
	 */
	private PageBean sortLayers(PageBean pageBean2) {
		// Copies the id and rebuilds the layer list in ascending z-index order. A null bean gives
		// null, and an empty layer list gives an empty bean with the same id.
		PageBean newSortedPageBean = null;
		if (pageBean2 != null) {
			newSortedPageBean = new PageBean();
			newSortedPageBean.setId(pageBean2.getId());
			// Only the int z-index values are sorted. The layers are then matched back to those
			// values one lookup at a time.
			int zIndexArray[] = new int[pageBean2.layers.size()];
			System.out.println("zIndex before Sorting ");
			for (int i = 0; i < pageBean2.layers.size(); i++) {
				zIndexArray[i] = pageBean2.layers.get(i).getzIndex();
				System.out.println("layer number " + zIndexArray[i]);
			}
			zIndexArray = bubble_srt(zIndexArray, zIndexArray.length);
			for (int i = 0; i < zIndexArray.length; i++) {
				System.out.println("getting layer with zIndex "
						+ zIndexArray[i]);
				// Each sorted z-index is looked up again by value; getLayerWithZindex hands out
				// each layer once, in their order, so layers that share a z-index all come back.
				// With values 2, 0, 2 the sorted keys are 0, 2, 2, and the two 2 lookups return
				// the first and then the third layer.
				Layer layer = pageBean2.getLayerWithZindex(zIndexArray[i]);
				// A lookup that returns no layer is skipped, so no null comes into the sorted list
				// from this step.
				if (layer != null) {
					newSortedPageBean.layers.add(layer);
				}
			}
		}

		return newSortedPageBean;
	}

	/**
	 * Sort of Z Index.
	 * 
	 * @param array
	 *            the array
	 * @param n
	 *            the n
	 * @return the int[]
	 */
	public static int[] bubble_srt(int array[], int n) {
		// Sorts the first n entries in place in ascending order and returns the same array. Each
		// outer pass moves the largest remaining value to index n-1-i, and equal values are never
		// swapped. Example {3,1,2}: in the first pass 3>1 swaps to {1,3,2}, then 3>2 swaps to
		// {1,2,3}, and the second pass finds nothing to swap. n must not exceed the array length.
		int i, j, t = 0;

		for (i = 0; i < n; i++) {
			for (j = 1; j < (n - i); j++) {
				if (array[j - 1] > array[j]) {
					t = array[j - 1];
					array[j - 1] = array[j];
					array[j] = t;
				}
			}
		}
		return array;

	}

	/**
	 * Adds the views to page.
	 * 
	 * @param pageBean
	 *            the page bean
	 */
	private void addViewsToPage(PageBean pageBean) {
		// Drops any existing children first, so calling this again shows only the given bean's
		// layers.
		this.removeAllViews();
		if (pageBean != null) {
			System.out.println("layer size is "+pageBean.layers.size());
			for (int i = 0; i < pageBean.layers.size(); i++) {
				// Adding in list order makes later, higher z-index layers draw above earlier ones
				// in the FrameLayout.
				this.addView(pageBean.layers.get(i));
			}
			
		}
	}

	/**
	 * Gets the page bean.
	 * 
	 * @param pageJsonObject
	 *            the JSON object
	 * @return the page bean
	 */
	private PageBean getPageBean(JSONObject pageJsonObject) {
		PageBean pageBean = null;
		// The shake list is static and shared. getSimulateBox and getTextBox add to it during this
		// parse, so clearing it first leaves no views from a previously built page.
		ShakeEventListener.views.clear();
		if (pageJsonObject != null) {
			pageBean = new PageBean();
			if (pageJsonObject.has("id")) {
				Log.i("Page", "detected id ");
				try {
					pageBean.setId(pageJsonObject.getString("id"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A single TextBox key takes precedence, and TextBoxArray is read only when TextBox is
			// absent. Each box kind below follows the same single-or-array rule.
			if (pageJsonObject.has("TextBox")) {
				try {
					pageBean.layers.add(getTextBox(pageJsonObject
							.getJSONObject("TextBox")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (pageJsonObject.has("TextBoxArray")) {
				try {
					JSONArray jsonArray = pageJsonObject
							.getJSONArray("TextBoxArray");
					// The catch is outside the loop, so a JSONException on one element stops the
					// loop and keeps only the layers added before it.
					for (int i = 0; i < jsonArray.length(); i++) {
						pageBean.layers
								.add(getTextBox(jsonArray.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (pageJsonObject.has("ImageBox")) {
				try {
					JSONObject imageBoxJson = pageJsonObject
							.getJSONObject("ImageBox");
					// The effect type picks the layer class. No effect gives a plain image, float
					// and bounce give sensor-driven gravity boxes, and sprite gives a sprite box.
					switch (getBounceEffect(imageBoxJson)) {
					case DEFAULT:
						pageBean.layers.add(getImageBox(imageBoxJson));
						break;

					case FLOAT:
						pageBean.layers.add(getSimulateBox(imageBoxJson, FLOAT));
						break;
					case BOUNCE:
						pageBean.layers
								.add(getSimulateBox(imageBoxJson, BOUNCE));
						break;
					case SPRITE:
						pageBean.layers.add(getSpriteBox(imageBoxJson));
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (pageJsonObject.has("ImageBoxArray")) {
				try {
					JSONArray jsonArray = pageJsonObject
							.getJSONArray("ImageBoxArray");
					Log.e("&&&&&&&&&&&&&&&&&", "" + jsonArray);
					for (int i = 0; i < jsonArray.length(); i++) {
						// getBounceEffect runs once for each element and can record audio data
						// each time, so audio entries are gathered in array order.
						switch (getBounceEffect(jsonArray.getJSONObject(i))) {
						case DEFAULT:
							pageBean.layers.add(getImageBox(jsonArray
									.getJSONObject(i)));
							break;

						case FLOAT:
							pageBean.layers.add(getSimulateBox(
									jsonArray.getJSONObject(i), FLOAT));
							break;
						case BOUNCE:
							
							pageBean.layers.add(getSimulateBox(
									jsonArray.getJSONObject(i), BOUNCE));
						

							break;
						case SPRITE:
							System.out.println("SPRITE r added");
							pageBean.layers.add(getSpriteBox(jsonArray
									.getJSONObject(i)));
							break;
						default:
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (pageJsonObject.has("HotspotBox")) {
				try {
					JSONObject imageBoxJson = pageJsonObject
							.getJSONObject("HotspotBox");
					pageBean.layers.add(getHotspotBox(imageBoxJson));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (pageJsonObject.has("HotspotBoxArray")) {
				try {
					JSONArray jsonArray = pageJsonObject
							.getJSONArray("HotspotBoxArray");
					for (int i = 0; i < jsonArray.length(); i++) {
						pageBean.layers.add(getHotspotBox(jsonArray
								.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (pageJsonObject.has("YoutubeBox")) {
				try {
					JSONObject imageBoxJson = pageJsonObject
							.getJSONObject("YoutubeBox");
					// Video boxes have no sprite case, so a sprite action falls to default and no
					// layer is added for that box.
					switch (getBounceEffect(imageBoxJson)) {
					case DEFAULT:
						pageBean.layers.add(getYoutubeBox(imageBoxJson));
						break;

					case FLOAT:
						pageBean.layers.add(getSimulateBox(imageBoxJson, FLOAT));
						break;
					case BOUNCE:
						pageBean.layers
								.add(getSimulateBox(imageBoxJson, BOUNCE));
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (pageJsonObject.has("YoutubeBoxArray")) {
				try {
					JSONArray jsonArray = pageJsonObject
							.getJSONArray("YoutubeBoxArray");
					for (int i = 0; i < jsonArray.length(); i++) {
						switch (getBounceEffect(jsonArray.getJSONObject(i))) {
						case DEFAULT:
							pageBean.layers.add(getYoutubeBox(jsonArray
									.getJSONObject(i)));
							break;

						case FLOAT:
							pageBean.layers.add(getSimulateBox(
									jsonArray.getJSONObject(i), FLOAT));
							break;
						case BOUNCE:
							pageBean.layers.add(getSimulateBox(
									jsonArray.getJSONObject(i), BOUNCE));
							break;
						default:
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Quiz data does not become a layer. It is only kept as JSON text, and the other quiz
			// field is set to null.
			if (pageJsonObject.has("QuizBox")) {
				try {
					JSONObject quizBoxJson = pageJsonObject
							.getJSONObject("QuizBox");
					quizBoxString = quizBoxJson.toString();
					quizArrayString = null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (pageJsonObject.has("QuizBoxArray")) {
				try {
					JSONArray jsonArray = pageJsonObject
							.getJSONArray("QuizBoxArray");
					quizArrayString = jsonArray.toString();
					quizBoxString = null;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		// Returns null for a null input. Otherwise the bean's layers are in JSON order: text
		// first, then image, hotspot and video.
		return pageBean;
	}

	/**
	 * Gets the page bean.
	 * 
	 * @return the page bean
	 */
	public PageBean getPageBean() {
		return pageBean;
	}

	// bounce effect for images
	/**
	 * Gets the effect type of a box.
	 * 
	 * @param imageBoxJson
	 *            the image box json
	 * @return the effect type, or -1 for none
	 */
	private int getBounceEffect(JSONObject imageBoxJson) {
		// Accelerometer effects come first: when accelerometerfx is present, touchfx and pagefx
		// are not read. Within it, only a shake action of float or bounce gives a type.
		try {
			if (imageBoxJson.has("accelerometerfx")) {
				JSONObject accelerometerfxObject = imageBoxJson
						.getJSONObject("accelerometerfx");
				System.out.println("Shake event set for image");
				if (accelerometerfxObject.has("shake")) {
					JSONObject shake = accelerometerfxObject
							.getJSONObject("shake");
					if (shake.has("action")) {
						String action = shake.getString("action");
						if (action.equals("float")) {
							return FLOAT;
						} else if (action.equals("bounce")) {
							return BOUNCE;
						}
					}
				}
			} else if (imageBoxJson.has("pagefx")
					|| imageBoxJson.has("touchfx")) {
				JSONObject pagfx = null;
				JSONObject tapObject = null;
				// touchfx is chosen over pagefx, and within the chosen object tap is chosen over
				// onload.
				if (imageBoxJson.has("touchfx")) {
					pagfx = imageBoxJson.getJSONObject("touchfx");
				}
				else if (imageBoxJson.has("pagefx")) {
					pagfx = imageBoxJson.getJSONObject("pagefx");
				}

				if (pagfx != null) {
					if (pagfx.has("tap")) {
						tapObject = pagfx.getJSONObject("tap");
					}
					else if (pagfx.has("onload")) {
						tapObject = pagfx.getJSONObject("onload");
					}

					if (tapObject.has("action")) {
						String action = tapObject.getString("action");
						System.out.println("action" + tapObject);

						// An audio action does not return early. The whole effect object is stored
						// as JSON text, in audioUrl for a tap or in voiceUrls for onload. The
						// method then reaches the final -1, because audio matches none of the
						// types.
						if (action.equals("audio")) {
									if (!pagfx.has("tap")) {
										voiceUrls.add(pagfx.toString());
									}
									else {
										audioUrl = pagfx.toString();
						
									}
								}
						
						if (action.equals("float")) {
							return FLOAT;
						} else if (action.equals("bounce")) {
							return BOUNCE;
						} else if (action.equals("sprite")) {
							return SPRITE;
						}
					}
				}
			}

		} catch (Exception e) {
			// Any exception, including a JSON key of the wrong type, is printed and treated as no
			// effect.
			e.printStackTrace();
		}

		// -1 equals DEFAULT, so the caller builds a plain box.
		return -1;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String url) {
		this.audioUrl = url;
	}

	/**
	 * Returns the field itself, not a copy, so a caller's changes affect the list the page holds.
	 */
	public ArrayList<String> getVoiceUrls() {
		return voiceUrls;
	}

	/**
	 * Replaces only the reference. Parsing happens in the constructor, so entries collected then
	 * stay in the old list.
	 */
	public void setVoiceUrl(ArrayList<String> voiceUrls) {
		this.voiceUrls = voiceUrls;
	}

	/**
	 * Gets the image box.
	 * 
	 * @param imageBoxJson
	 *            the image box
	 * @return the image box
	 */
	private Layer getImageBox(JSONObject imageBoxJson) {
		// zIndex is read from additionalInfo as a string. A missing key or a non-numeric value
		// falls back to 0, so such a box sorts below any positive z-index.
		Layer imageBox = new ImageBox(context, imageBoxJson, bookID);
		try {
			String zIndex = imageBoxJson.getJSONObject("additionalInfo")
					.getString("zIndex");
			imageBox.setzIndex(Integer.parseInt(zIndex));
		} catch (Exception e) {
			e.printStackTrace();
			imageBox.setzIndex(0);
		}
		return imageBox;
	}

	/**
	 * Gets the sprite box.
	 * 
	 * @param spriteBoxJson
	 *            the sprite box
	 * @return the sprite box
	 */
	private Layer getSpriteBox(JSONObject spriteBoxJson) {
		// Uses the same z-index rule as getImageBox, with a fallback of 0 and no stack trace.
		Layer sprite = new SpriteImageBox(context, spriteBoxJson, bookID);
		if (sprite != null) {
			try {
				String zIndex = spriteBoxJson.getJSONObject("additionalInfo")
						.getString("zIndex");
				sprite.setzIndex(Integer.parseInt(zIndex));
			} catch (Exception e) {
				sprite.setzIndex(0);
			}
		}
		return sprite;
	}

	/**
	 * Gets the hotspot box.
	 * 
	 * @param hotspotBoxJson
	 *            the hotspot box
	 * @return the hotspot box
	 */
	private Layer getHotspotBox(JSONObject hotspotBoxJson) {
		// Uses the same z-index rule as getImageBox: a missing or non-numeric value gives 0.
		Layer hotspot = new HotspotBox(context, hotspotBoxJson, bookID);
		try {
			String zIndex = hotspotBoxJson.getJSONObject("additionalInfo")
					.getString("zIndex");
			hotspot.setzIndex(Integer.parseInt(zIndex));
		} catch (Exception e) {
			e.printStackTrace();
			hotspot.setzIndex(0);
		}
		return hotspot;
	}

	/**
	 * Gets the youtube box.
	 * 
	 * @param youtubeBoxJson
	 *            the youtube box
	 * @return the youtube box
	 */
	private Layer getYoutubeBox(JSONObject youtubeBoxJson) {
		// Uses the same z-index rule as getImageBox: a missing or non-numeric value gives 0.
		Layer youtubeBox = new YoutubeBox(context, youtubeBoxJson, bookID);
		try {
			String zIndex = youtubeBoxJson.getJSONObject("additionalInfo")
					.getString("zIndex");
			youtubeBox.setzIndex(Integer.parseInt(zIndex));
		} catch (Exception e) {
			e.printStackTrace();
			youtubeBox.setzIndex(0);
		}
		return youtubeBox;
	}

	/**
	 * Gets the simulate box.
	 * 
	 * @param imageBox
	 *            the image box
	 * @param simulateType
	 *            the Bouce type
	 * @return the simulate box
	 */
	@SuppressWarnings("deprecation")
	private Layer getSimulateBox(JSONObject imageBox, int simulateType) {
		// Both effect kinds wrap the JSON in a GravityBox and differ only in the inner view:
		// SimulateView for float and BounceView for bounce. Each view gets the sensor service and
		// the default display.
		GravityBox gravityBox = null;
		Display disp = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		switch (simulateType) {
		case FLOAT:
			gravityBox = new GravityBox(context, imageBox, new SimulateView(
					context, (SensorManager) context
							.getSystemService(Context.SENSOR_SERVICE), disp), bookID);
			break;
		case BOUNCE:
			gravityBox = new GravityBox(context, imageBox, new BounceView(
					context, (SensorManager) context
							.getSystemService(Context.SENSOR_SERVICE), disp), bookID);

			break;

		default:
			break;
		}
		if (gravityBox != null) {
			try {
				String zIndex = imageBox.getJSONObject("additionalInfo")
						.getString("zIndex");
				gravityBox.setzIndex(Integer.parseInt(zIndex));
			} catch (Exception e) {
				gravityBox.setzIndex(0);
			}
		}
		// Adds each float or bounce box to the shared shake list that getPageBean cleared at the
		// start of parsing.
		ShakeEventListener.views.add(gravityBox);
		return gravityBox;
	}

	/**
	 * Gets the text box.
	 * 
	 * @param pageJsonObject
	 *            the JSON object
	 * @return the text box
	 */
	@SuppressWarnings("deprecation")
	private Layer getTextBox(JSONObject pageJsonObject) {
		// Returns null for null JSON. With a null context the box also stays null, and the styling
		// block below is skipped.
		TextBox textBox = null;
		if (pageJsonObject == null) {
			return textBox;
		}
		if (context != null) {
			textBox = new TextBox(context);
		}

		Log.i("Page", "Detected Textbox");
		JSONObject textBoxObject = pageJsonObject;
		try {
			if (textBox != null) {
				// Each property is set only when its key is present, so an absent key leaves the
				// TextBox default in place.
				if (textBoxObject.has("Text")) {
					textBox.setText(textBoxObject.getString("Text"));
				}
				if (textBoxObject.has("Font")) {
					JSONObject fontObject = textBoxObject.getJSONObject("Font");
					if (fontObject != null && fontObject.length() > 0) {
						if (fontObject.has("name")) {
							textBox.setFontType(fontObject.getString("name"));
						}
						if (fontObject.has("size")) {
							// Size, bold, italic and underline are read as strings and parsed;
							// a decimal is truncated, so "18.5" gives 18. Any other non-number is
							// caught below and leaves the rest of the box unset.
							textBox.setFontSize((int) Float.parseFloat(fontObject
									.getString("size")));
						}
						if (fontObject.has("color")) {
							textBox.setTextColor(fontObject.getString("color"));
						}
						if (fontObject.has("bold")) {
							textBox.setTextBold((int) Float.parseFloat(fontObject
									.getString("bold")));
						}
						if (fontObject.has("italic")) {
							textBox.setTextItalics((int) Float.parseFloat(fontObject
									.getString("italic")));
						}
						if (fontObject.has("underline")) {
							textBox.setTextUnderline((int) Float
									.parseFloat(fontObject.getString("underline")));
						}
					}
				}
				if (textBoxObject.has("Frame")) {
					textBox.setmFrame(new Frame(pageJsonObject
							.getJSONObject("Frame")));
				}
				if (textBoxObject.has("additionalInfo")) {
					JSONObject addtionalInfoObject = pageJsonObject
							.getJSONObject("additionalInfo");
					if (addtionalInfoObject.has("zIndex")) {
						// zIndex is parsed here without a fallback. A non-number throws
						// NumberFormatException, which the final catch handles; that also skips
						// addToLayer, so the box is returned unfinished.
						textBox.setzIndex(Integer.parseInt(addtionalInfoObject
								.getString("zIndex")));
					}
				}
				if (textBoxObject.has("Type")) {
					textBox.setBackgroundType(Integer.parseInt(textBoxObject
							.getString("Type")));
				}
			}
			// touchfx marks the box as having an effect even when no tap entry follows.
			if (textBoxObject.has("touchfx")) {
				textBox.isEffect(true);
				JSONObject touchfxObject = pageJsonObject
						.getJSONObject("touchfx");
				if (touchfxObject.has("tap")) {
					String data, action, type;
					data = action = type = null;
					JSONObject tapObject = touchfxObject.getJSONObject("tap");
					if (tapObject.has("type")) {
						type = tapObject.getString("type");
					}
					if (tapObject.has("action")) {
						action = tapObject.getString("action");
						// An appear action starts the gone animation with fill-after, so the text
						// view holds the animation's end state. setHasAppearEffect then keeps
						// startAnim from animating this box.
						if (action.equals("appear")) {
							Animation gone = AnimationUtils.loadAnimation(
									context, R.anim.gone);
							gone.setFillEnabled(true);
							gone.setFillAfter(true);
							textBox.getTextView().startAnimation(gone);
							textBox.setHasAppearEffect(true);
						}
					}
					if (tapObject.has("data")) {
						data = tapObject.getString("data");
					}
					if (action != null) {
						textBox.setAction(action);
						// The listener receives type, action and data. Type and data stay null
						// when their keys are absent; action is always set here.
						CustomEventListener listener = new CustomEventListener(
								type, action, data, context);
						if (textBox != null) {
							textBox.getTextView()
									.setOnTouchListener(listener);
						}
						Log.e("CustomeEventListener",
								"Added CustomeEventListener listener");
					}
				}
			}
			// Here the appear animation runs on the whole TextBox instead of its inner text view,
			// and the box goes into the shared shake list instead of getting a touch listener.
			if (textBoxObject.has("accelerometerfx")) {
				textBox.isEffect(true);
				JSONObject accelerometerfxObject = pageJsonObject
						.getJSONObject("accelerometerfx");
				if (accelerometerfxObject.has("shake")) {
					String action;
					action = null;
					JSONObject tapObject = accelerometerfxObject
							.getJSONObject("shake");
					if (tapObject.has("action")) {
						action = tapObject.getString("action");
						if (action.equals("appear")) {
							Animation gone = AnimationUtils.loadAnimation(
									context, R.anim.gone);
							gone.setFillEnabled(true);
							gone.setFillAfter(true);
							textBox.startAnimation(gone);
							textBox.setHasAppearEffect(true);
						}
					}

					if (action != null) {
						textBox.setAction(action);
						System.out.println("Shake event set for textbox");
						ShakeEventListener.views.add(textBox);
						Log.e("CustomeEventListener",
								"Added CustomeEventListener listener");
					}
				}
			}
			if (textBox != null) {
				// addToLayer runs last, after every property has been set. Any earlier exception
				// skips it, but the box is still returned.
				textBox.addToLayer();
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();

		}
		return textBox;
	}

	/**
	 * Start animation of the textBoxes.
	 * 
	 * @param fadein
	 *            the fadein
	 */
	public void startAnim(int fadein) {
		// One AnimationSet with a shared interpolator combines the fade, whose resource id comes
		// from the caller, with a slide. The same set is applied to every text box that has no
		// appear effect.
		final AnimationSet setStart = new AnimationSet(true);
		Animation anim = AnimationUtils.loadAnimation(context, fadein);
		setStart.addAnimation(anim);
		// Two separate random draws give x and y start offsets of -99 to 0 pixels, type 0 being
		// absolute. The text slides into place over 1000 ms. Example: draws of 40 and 10 give a
		// start point of (-40, -10).
		TranslateAnimation animation = new TranslateAnimation(
				0, -new Random().nextInt(100), 0, 0, 0, -new Random()
						.nextInt(100), 0, 0);
		animation.setDuration(1000);
		animation.setStartOffset(0);

		setStart.addAnimation(animation);
		if (pageBean != null) {
			for (int i = 0; i < pageBean.layers.size(); i++) {
				if (pageBean.layers.get(i) instanceof TextBox) {
					if (!((TextBox) pageBean.layers.get(i)).hasAppearEffect()) {
						pageBean.layers.get(i).startAnimation(setStart);
					}
				}
			}
		}
	}

	/**
	 * Checks for effect.
	 * 
	 * @return true, if successful
	 */
	public boolean hasEffect() {
		// Returns true as soon as one layer reports an effect. It returns false for a null bean or
		// a page with no layers.
		if (pageBean != null) {
			for (int i = 0; i < pageBean.layers.size(); i++) {
				if (pageBean.layers.get(i).hasEffect()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clear elements.
	 */
	public void clearElements() {
		if (pageBean != null) {
			for (int i = 0; i < pageBean.layers.size(); i++) {
			}
		} 
	}

}
