/*
 * Response type whose parseData reads nothing from the JSON body.
 */
package il.co.calrivia.mcdonalds.server_responses;

import org.json.JSONObject;

public class ClearSessionResponse extends BaseServerRequestResponse {
    @Override
    protected void parseData(JSONObject response) {

    }
}
