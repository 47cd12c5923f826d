/*
 * Hands the "itemsArr" object of a favorites reply to FavoriteItem.parseFavoriteItems and keeps
 * the returned list as is. A missing key passes a new empty JSONObject instead.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.data.FavoriteItem;
import il.co.calrivia.mcdonalds.parse.Parser;

import java.util.List;

import org.json.JSONObject;

public class GetUserFavoritesResponse extends BaseServerRequestResponse {

    private List<FavoriteItem> favorites;

    @Override
    protected void parseData(JSONObject response) {
        JSONObject obj = Parser.jsonParse(response, "itemsArr", new JSONObject());
        favorites = FavoriteItem.parseFavoriteItems(obj);
    }

    public List<FavoriteItem> getFavorites() {
        return favorites;
    }
}
