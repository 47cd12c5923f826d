/*
 * Represents the answer to a password-restore request; parseData reads nothing from the payload.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.server_responses.BaseServerRequestResponse;
import org.json.JSONObject;

public class RestorePasswordResponse extends BaseServerRequestResponse {
    @Override
    protected void parseData(JSONObject jsonObject) {
    }
}
