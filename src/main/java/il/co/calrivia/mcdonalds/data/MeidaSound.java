/*
 * Reads a sound entry from JSON: three strings with empty defaults, plus a source number and a
 * last-update value.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.parse.Parser;

import org.json.JSONObject;

public class MeidaSound {
	private String id, title, fileName;
	private int source;
	private long lastUpdate;

	public MeidaSound(JSONObject jsonObject) {
		id = Parser.jsonParse(jsonObject, "id", "");
		title = Parser.jsonParse(jsonObject, "title", "");
		fileName = Parser.jsonParse(jsonObject, "file_mp4", "");
		// The field still holds 0 at this point, so 0 is the default passed here and for
		// last_update below.
		source = Parser.jsonParse(jsonObject, "source", source);
		lastUpdate = Parser.jsonParse(jsonObject, "last_update", lastUpdate);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getFileName() {
		return fileName;
	}

	public int getSource() {
		return source;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}
}
