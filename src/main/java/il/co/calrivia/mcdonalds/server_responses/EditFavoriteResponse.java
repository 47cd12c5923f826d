/*
 * Parses the itemsArr object into a list of favorites through FavoriteItem.parseFavoriteItems. A
 * missing key becomes an empty object first.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.data.FavoriteItem;
import il.co.calrivia.mcdonalds.parse.Parser;

import java.util.List;

import org.json.JSONObject;

public class EditFavoriteResponse extends BaseServerRequestResponse {

    /**
     * Package-private, so classes in this package can read it without going through the getter.
     */
    List<FavoriteItem> favoriteItems;

    @Override
    protected void parseData(JSONObject response) {
        favoriteItems = FavoriteItem.parseFavoriteItems(Parser.jsonParse(response, "itemsArr", new JSONObject()));
    }

    public List<FavoriteItem> getFavoriteItems() {
        return favoriteItems;
    }
}
