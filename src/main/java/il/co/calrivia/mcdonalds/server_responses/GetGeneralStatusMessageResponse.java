/*
 * Stores the "status" and "message" strings of a generic reply, read in parseData with "0" and an
 * empty string as defaults. Status is kept as text rather than a number, and both getters return
 * null before parsing.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.parser.Parser;

import org.json.JSONObject;

public class GetGeneralStatusMessageResponse extends BaseServerRequestResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected void parseData(JSONObject response) {
        status = Parser.jsonParse(response, "status", "0");
        message = Parser.jsonParse(response, "message", "");
    }
}
