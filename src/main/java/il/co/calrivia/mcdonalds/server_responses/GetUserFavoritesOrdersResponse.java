/*
 * Parses a user's favorite orders from the "itemsArr" array of a reply into Order objects, sorted
 * by Order's natural ordering.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.parser.Parser;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserFavoritesOrdersResponse extends BaseServerRequestResponse {

    private ArrayList<Order> orders;

    @Override
    protected void parseData(JSONObject response) {

        JSONArray jArray = Parser.jsonParse(response, "itemsArr", new JSONArray());
        orders = new ArrayList<Order>();
        // Here itemsArr is read as a JSONArray indexed from 0, with a new empty array as the
        // fallback, so a missing key yields an empty list.
        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject orderJson = Parser.jsonParse(jArray, i, new JSONObject());
                Order order = new Order(orderJson);
                orders.add(order);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Collections.sort(orders);
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }
}
