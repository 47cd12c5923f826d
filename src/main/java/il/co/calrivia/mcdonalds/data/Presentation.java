/*
 * Holds a presentation's title, key, link and display flag read from JSON, plus a list of images
 * built from the media object. Images are collected from every key under media and then sorted by
 * their sort_order. isShowPresentation combines the display flag with whether any image was found.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.parse.Parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Presentation implements Serializable {
	private static final long serialVersionUID = -970704272619226278L;
	private String title, key, linkToPresentation;
	private List<PresentationImage> images;
	private boolean showPresentation;

	/**
	 * Gives the image list a starting value; the JSON constructor calls this first.
	 */
	private Presentation() {
		images = new ArrayList<PresentationImage>();
	}

	public Presentation(JSONObject jsonObject) {
		this();
		title = Parser.jsonParse(jsonObject, "title", "");
		key = Parser.jsonParse(jsonObject, "key", "");
		showPresentation = Parser.jsonParse(jsonObject, "show_presentation", false);
		linkToPresentation = Parser.jsonParse(jsonObject, "link", "");
		images = new ArrayList<PresentationImage>();
		setImages(Parser.jsonParse(jsonObject, "media", new JSONObject()));
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the images
	 */
	public List<PresentationImage> getImages() {
		return images;
	}

	/**
	 * @param jsonObject the media object to read the images from
	 */
	private void setImages(JSONObject jsonObject) {
		// Each value under media is read as an image object, whatever its key is named. The sort
		// afterwards sets the order, so the JSON key order does not matter.
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONObject imageJsonObject = Parser.jsonParse(jsonObject, key, new JSONObject());
			PresentationImage presentationImage = new PresentationImage(imageJsonObject);
			images.add(presentationImage);
		}
		Collections.sort(images);
	}

	/**
	 * True only when show_presentation is set and at least one image was read. A flagged
	 * presentation with an empty media object is therefore not shown.
	 */
	public boolean isShowPresentation() {
		return showPresentation && !getImages().isEmpty();
	}

	public String getLinkToPresentation() {
		return linkToPresentation;
	}
}
