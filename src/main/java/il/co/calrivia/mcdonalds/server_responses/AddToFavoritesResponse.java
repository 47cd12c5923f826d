/*
 * Holds the new favorite id and the favorites list returned after an item is added.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.data.FavoriteItem;
import il.co.calrivia.mcdonalds.parse.Parser;

import java.util.List;

import org.json.JSONObject;

public class AddToFavoritesResponse extends BaseServerRequestResponse {

    private String favoriteId;
    private List<FavoriteItem> favoriteItems;

    public String getFavoriteId() {
        return favoriteId;
    }

    public List<FavoriteItem> getFavoriteItems() {
        return favoriteItems;
    }

    @Override
    protected void parseData(JSONObject response) {
        // A missing id becomes "-1" here, not "" as in the order-favorites reply.
        favoriteId = Parser.jsonParse(response, "favorite_id", "-1");
        // A missing itemsArr is replaced by an empty object before FavoriteItem parses it.
        favoriteItems = FavoriteItem.parseFavoriteItems(Parser.jsonParse(response, "itemsArr", new JSONObject()));
    }
}
