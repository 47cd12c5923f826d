/*
 * A property entry read from JSON: a numeric id, a title, extra text and a sort order, with 0 or
 * empty strings as defaults.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.parser.Parser;

import org.json.JSONObject;

public class Property {
	private int id;
	private String title, extraText;
	/**
	 * Held as an Integer, unlike id, so getSortOrder returns a boxed value.
	 */
	private Integer sortOrder;

	public Property(JSONObject json) {
		id = Parser.jsonParse(json, "id", 0);
		title = Parser.jsonParse(json, "title", "");
		extraText = Parser.jsonParse(json, "extra_txt", "");
		sortOrder = Parser.jsonParse(json, "sort_order", 0);
	}

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getExtraText() {
        return extraText;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

}
