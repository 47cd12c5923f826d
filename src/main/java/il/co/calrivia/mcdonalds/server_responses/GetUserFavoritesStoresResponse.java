/*
 * Collects the "store_id" strings of a user's favorite stores from the "itemsArr" object of a
 * reply.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.parse.Parser;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetUserFavoritesStoresResponse extends BaseServerRequestResponse {

    ArrayList<String> favoriteStoresIds;

    @Override
    protected void parseData(JSONObject response) {

        JSONObject itemsArr = Parser.jsonParse(response, "itemsArr", new JSONObject());
        favoriteStoresIds = new ArrayList<String>();
        // The object is read by the string keys "0", "1" and so on, up to its size minus one. With
        // keys "0", "1" and "2" the loop reads three entries; a gap in the numbering yields the
        // fallback id for the missing index.
        for (int i=0 ; i <itemsArr.length(); i++) {
            JSONObject storeObject = Parser.jsonParse(itemsArr, i+"", new JSONObject());
            String storeId = Parser.jsonParse(storeObject, "store_id",Parser.createTempString());
            favoriteStoresIds.add(storeId);
        }
    }

    public ArrayList<String> getFavoriteStoresIds() {
        return favoriteStoresIds;
    }
}
