/*
 * Wraps one login option read from JSON: a numeric id with 0 as its default, and a title. Both are
 * read through the mcdonalds.parse Parser rather than il.co.calrivia.parser.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.parse.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginType {
	private int id;
	private String title;

	public LoginType(JSONObject jsonObject) throws JSONException {
		id = Parser.jsonParse(jsonObject, "id", 0);
		title = Parser.jsonParse(jsonObject, "title", Parser.createTempString());
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

}
