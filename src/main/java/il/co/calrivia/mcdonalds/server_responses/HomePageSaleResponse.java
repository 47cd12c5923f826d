/*
 * Parses the reply to a home-page sale action. It combines a HomePageSale passed in through the
 * Bundle with the cart and the type-specific fields from the JSON. Only the Bundle overload of
 * parseData reads anything; the plain overload is empty.
 */
package il.co.calrivia.mcdonalds.server_responses;

import android.os.Bundle;

import il.co.calrivia.mcdonalds.data.Cart;
import il.co.calrivia.mcdonalds.data.HomePageSale;
import il.co.calrivia.mcdonalds.parse.Parser;

import java.io.Serializable;

import org.json.JSONObject;

public class HomePageSaleResponse extends BaseServerRequestResponse implements Serializable {


    private static final long serialVersionUID = 4870421292026798987L;
    private Cart cart;
    private HomePageSale homePageSale;
    private String groupStr;
    private String menuTitle;
    private String message;

    @Override
    protected void parseData(JSONObject response) { }

    public HomePageSale getHomePageSale() {
        return homePageSale;
    }

    public Cart getCart() {
        return cart;
    }

    public String getMessage() {
        return message;
    }

    public String getGroupStr()
    {
        return groupStr;
    }

    public String getMenuTitle()
    {
        return menuTitle;
    }

    @Override
    protected void parseData(JSONObject response, Bundle bundle){
        super.parseData(response, bundle);
        // The bundle must hold a HomePageSale under "homePageSale", because its type is read below
        // without a null check.
        homePageSale = (HomePageSale)bundle.getSerializable("homePageSale");
        JSONObject cartObject =  Parser.jsonParse(response, "cartArr", new JSONObject());
        // The cart is built from "cartArr" through Cart.createResponse, using an empty object if
        // the key is absent.
        cart = (Cart) new Cart().createResponse(cartObject);
        JSONObject responseObject =  Parser.jsonParse(response, "response", new JSONObject());

        // Type 1 fills groupStr and menuTitle from response.params, and type 2 fills message from
        // response. Any other type leaves all three null.
        if (1 == homePageSale.getType()) {

            JSONObject params = Parser.jsonParse(responseObject, "params", new JSONObject());
            groupStr = Parser.jsonParse(params, "groupStr", "");
            menuTitle = Parser.jsonParse(params, "menu_title", "");
        }
        else if (2 == homePageSale.getType()){
            message = Parser.jsonParse(responseObject, "message", "");
        }
    }
}
