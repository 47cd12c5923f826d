/*
 * Holds the application token from the reply, or "" when the key is missing. It is Serializable,
 * with a fixed serialVersionUID.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.parse.Parser;

import java.io.Serializable;

import org.json.JSONObject;

public class ApplicationTokenResponse extends BaseServerRequestResponse implements Serializable {

    private static final long serialVersionUID = 1680381886867613774L;
    private String token;

    public String getToken() {
        return token;
    }

    @Override
    protected void parseData(JSONObject response) {
        token = Parser.jsonParse(response, "token", "");
    }
}
