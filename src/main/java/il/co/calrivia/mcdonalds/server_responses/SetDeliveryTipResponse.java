/*
 * Holds the cart returned after setting a delivery tip, built by running Cart's own createResponse
 * over the whole response object.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.data.Cart;

import org.json.JSONObject;

public class SetDeliveryTipResponse extends BaseServerRequestResponse {


    Cart cart;


    @Override
    protected void parseData(JSONObject response) {
        cart = (Cart) new Cart().createResponse(response);
    }


    public Cart getCart() {
        return cart;
    }
}
