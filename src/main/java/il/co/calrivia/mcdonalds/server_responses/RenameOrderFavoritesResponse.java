/*
 * Builds the list of favorite orders returned after a rename, creating one Order per entry of the
 * "itemsArr" object.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.parser.Parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class RenameOrderFavoritesResponse extends BaseServerRequestResponse {


    private List<Order> orders;

    @Override
    protected void parseData(JSONObject jsonObject) {
        // "itemsArr" here is an object keyed by order id, not an array; a missing key yields an
        // empty object and so an empty list.
        JSONObject jsonOrders = Parser.jsonParse(jsonObject, "itemsArr", new JSONObject());
        orders = new ArrayList<>();
        // No sort follows, so the list keeps the key iteration order.
        Iterator<String> orderIds = jsonOrders.keys();
        while (orderIds.hasNext()) {
            String orderId = orderIds.next();
            JSONObject jsonOrder = Parser.jsonParse(jsonOrders, orderId, new JSONObject());
            Order order = new Order(jsonOrder);
            orders.add(order);
        }
    }

    public List<Order> getOrders() {
        return orders;
    }


}
