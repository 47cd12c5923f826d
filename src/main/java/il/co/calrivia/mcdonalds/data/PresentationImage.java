/*
 * One image of a presentation, with a path and a sort order. It is either built from a path alone,
 * with sort order 0, or read from JSON.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.parse.Parser;

import java.io.Serializable;

import org.json.JSONObject;

public class PresentationImage implements Serializable, Comparable<PresentationImage> {

	private static final long serialVersionUID = 8575189157396065544L;
	private String path;
	private int sortOrder;

	public PresentationImage(String path) {
		this.path = path;
	}

	public PresentationImage(JSONObject jsonObject) {
		path = Parser.jsonParse(jsonObject, "path", "");
		sortOrder = Parser.jsonParse(jsonObject, "sort_order", 0);
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the sortOrder
	 */
	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Negative when this image's sort order is smaller; the sort in Presentation relies on this to
	 * put lower sort_order values first.
	 */
	@Override
	public int compareTo(PresentationImage otherPresentation) {
		return getSortOrder() - otherPresentation.getSortOrder();
	}

}
