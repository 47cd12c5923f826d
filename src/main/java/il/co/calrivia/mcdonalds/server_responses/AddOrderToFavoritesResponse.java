/*
 * Holds the favorite_id returned after an order is saved to favorites, or "" when the key is
 * missing. It extends the base class from il.co.calrivia.server_responses.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.parser.Parser;

import org.json.JSONObject;

public class AddOrderToFavoritesResponse extends BaseServerRequestResponse {

    private String favoriteId;

    public String getFavoriteId() {
        return favoriteId;
    }

    @Override
    protected void parseData(JSONObject response) {
        favoriteId = Parser.jsonParse(response, "favorite_id", "");
    }
}
