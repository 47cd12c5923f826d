/*
 * A menu row with a title and an optional image resource id. The constructor used fixes the type:
 * 0 when an image id is given, 1 when it is not.
 */
package il.co.calrivia.mcdonalds.data;

public class OptionMenuItem {
	private static final int TYPE_ITEM_WITH_IMAGE = 0;
	private static final int TYPE_ITEM_NO_IMAGE = 1;
	private int type;
	private String title;
	private Integer selectedImageResourceId;

	public OptionMenuItem(String title, Integer selectedImageResourceId) {
		this.title = title;
		this.selectedImageResourceId = selectedImageResourceId;
		type = TYPE_ITEM_WITH_IMAGE;
	}

	/**
	 * Leaves selectedImageResourceId null, so getImageResourceId returns null for rows built this
	 * way.
	 */
	public OptionMenuItem(String title) {
		this.title = title;
		type = TYPE_ITEM_NO_IMAGE;
	}

	public String getTitle() {
		return title;
	}


	public Integer getImageResourceId() {
		return selectedImageResourceId;
	}

	public int getType() {
		return type;
	}
}
