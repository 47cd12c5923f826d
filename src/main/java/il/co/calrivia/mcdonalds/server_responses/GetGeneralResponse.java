/*
 * Keeps one string from the reply: "MEIT_Number" inside the "itemArr" object, falling back to an
 * empty object and an empty string. getMeitNumber returns null until parseData has run.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.parse.Parser;

import org.json.JSONObject;

public class GetGeneralResponse extends BaseServerRequestResponse {

    String meitNumber;

    @Override
    protected void parseData(JSONObject response) {
        JSONObject itemArr = Parser.jsonParse(response, "itemArr", new JSONObject());
        meitNumber = Parser.jsonParse(itemArr, "MEIT_Number", "");
    }

    public String getMeitNumber() {
        return meitNumber;
    }
}
