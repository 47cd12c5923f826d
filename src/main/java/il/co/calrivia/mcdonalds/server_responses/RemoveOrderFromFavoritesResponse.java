/*
 * Parses the server's answer to removing an order from favorites into the remaining favorite
 * orders, kept in natural sort order and read through getOrders.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.parser.Parser;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoveOrderFromFavoritesResponse extends BaseServerRequestResponse {
    private ArrayList<Order> orders = new ArrayList<>();

    @Override
    protected void parseData(JSONObject jsonObject) {
        JSONArray orders = Parser.jsonParse(jsonObject,"itemsArr", new JSONArray());
        for (int i = 0; i < orders.length(); i++) {
            // Each element is parsed in its own try, so one malformed order is printed and skipped
            // while the rest are still added.
            try {
                JSONObject jsonOrder = Parser.jsonParse(orders, i, new JSONObject());
                Order order = new Order(jsonOrder);
                this.orders.add(order);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(this.orders);
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }
}
