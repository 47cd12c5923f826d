/*
 * Holds a title and deeplink parsed from JSON. createSortResponse does not fill the receiver; it
 * builds and returns a new ActionButton.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.parser.Parser;
import il.co.calrivia.server_responses.SortResponse;

import org.json.JSONObject;

public class ActionButton extends SortResponse {

    private String title;
    private String deeplink;

    public ActionButton() {
    }

    @Override
    protected SortResponse createSortResponse(JSONObject jSONObject) {
        ActionButton actionButton = new ActionButton();
        // Missing keys fall back to the value of Parser.createTempString().
        actionButton.title = Parser.jsonParse(jSONObject, "title", Parser.createTempString());
        actionButton.deeplink = Parser.jsonParse(jSONObject, "deeplink", Parser.createTempString());
        return actionButton;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDeeplink() {
        return this.deeplink;
    }
}
