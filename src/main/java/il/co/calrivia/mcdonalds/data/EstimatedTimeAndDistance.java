/*
 * Overrides parseData from BaseServerRequestResponse to read duration and distance as integers,
 * defaulting to 0, and url and token as text, defaulting to empty. The numbers are widened into
 * long fields, and only the time has a getter.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.parse.Parser;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;

import org.json.JSONObject;

public class EstimatedTimeAndDistance extends BaseServerRequestResponse {
	private long estimatedTime;
	private long estimatedDistance;

	private String url;
	private String token;

	public long getEstimatedTime() {
		return estimatedTime;
	}

	public void setEstimatedTime(int estimatedTime) {
		this.estimatedTime = estimatedTime;
	}

	public String getUrl() {
		return url;
	}

	public String getToken() {
		return token;
	}

	@Override
	protected void parseData(JSONObject response) {
		estimatedTime = Parser.jsonParse(response, "duration", Integer.valueOf(0)).intValue();
		estimatedDistance = Parser.jsonParse(response, "distance", Integer.valueOf(0)).intValue();
		url = Parser.jsonParse(response, "url", "");
		token = Parser.jsonParse(response, "token", "");
	}
}
