/*
 * Parses the reply to adding a coupon. The couponArr object is parsed first, and its type decides
 * the rest. When the type is RESPONSE_CART, the cart, totals, error text, poll id and coupon
 * message are read, and the upsale list is dropped. For any other type, only status, type and the
 * upsale list are set, and the cart fields stay at their defaults. Two entry points do this: the
 * JSON constructor, which unwraps a "data" object, and parseData, which reads the keys straight
 * from the object it is given.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.data.Cart;
import il.co.calrivia.mcdonalds.parse.Parser;

import java.io.Serializable;

import org.json.JSONObject;

public class AddCuponResponse extends BaseServerRequestResponse implements Serializable{

    /**
     * The couponArr type value that means a cart was returned rather than an upsale list.
     */
    public static final int RESPONSE_CART = 1;

    private static final long serialVersionUID = 4870421292026798987L;

    private String status;
    private String errorMessage;
    private String pollId;
    private Cart cart;
    private long total;
    private long totalItems;
    private long subTotal;
    private String message;
    private int type;
    private ListUpsalesResponse listUpsalesResponse;

    public AddCuponResponse(){
	
    }


    /**
     * This path reads status as a number with default 0. The parseData path reads it as a string
     * with default "0".
     */
    public AddCuponResponse(JSONObject response) throws Exception {
        setStatus(Parser.jsonParse(response, "status", 0));
        // Falls back to the whole response when there is no "data" key, so flat replies parse too.
        JSONObject data = Parser.jsonParse(response, "data", response);
        
        listUpsalesResponse = new ListUpsalesResponse(Parser.jsonParse(data, "couponArr", new JSONObject()));
        type = listUpsalesResponse.getType();

        // Cart branch. The error text comes from the top-level response, but the cart fields come
        // from data. Missing totals become -1, and a missing poll id becomes "".
        if (listUpsalesResponse.getType() == RESPONSE_CART) {
            errorMessage = Parser.jsonParse(response, "err", "");
            JSONObject cartArr = Parser.jsonParse(data, "cartArr", new JSONObject());
            setCart(new Cart(cartArr));

            total = Parser.jsonParse(cartArr, "total", -1);
            totalItems = Parser.jsonParse(cartArr, "total_items", -1);
            subTotal = Parser.jsonParse(cartArr, "sub_total", -1);

            pollId = Parser.jsonParse(data, "summer_sale_poll_id", "");

            //Parsing for message of cart
            if (data.has("couponArr")) {
                JSONObject couponArr = Parser.jsonParse(data, "couponArr", new JSONObject());
                message = Parser.jsonParse(couponArr, "message", Parser.createTempString());
            }
            // Cleared, so getListUpsalesResponse returns null after a cart-type reply. type still
            // keeps RESPONSE_CART.
            listUpsalesResponse = null;
        }
    }

    /**
     * Same branching as the constructor, but every key is read from the given object, and the Cart
     * and upsale list are built with their createResponse factories.
     */
    @Override
    protected void parseData(JSONObject response) {
        status =  Parser.jsonParse(response,"status","0");
        listUpsalesResponse = (ListUpsalesResponse) new ListUpsalesResponse().createResponse(Parser.jsonParse(response, "couponArr", new JSONObject()));
        type = listUpsalesResponse.getType();

        if (listUpsalesResponse.getType() == RESPONSE_CART) {
            errorMessage = Parser.jsonParse(response, "err", "");
            JSONObject cartArr = Parser.jsonParse(response, "cartArr", new JSONObject());
            
            setCart((Cart) (new Cart().createResponse(cartArr)));

            total = Parser.jsonParse(cartArr, "total", -1);
            totalItems = Parser.jsonParse(cartArr, "total_items", -1);
            subTotal = Parser.jsonParse(cartArr, "sub_total", -1);

            pollId = Parser.jsonParse(response, "summer_sale_poll_id", "");

            //Parsing for message of cart
            if (response.has("couponArr")) {
                JSONObject couponArr = Parser.jsonParse(response, "couponArr", new JSONObject());
                message = Parser.jsonParse(couponArr, "message", Parser.createTempString());
            }
            // As in the constructor, the upsale list is kept only for replies that are not cart
            // replies.
            listUpsalesResponse = null;
        }
    }

    public String getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(long totalItems) {
        this.totalItems = totalItems;
    }

    public long getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(long subTotal) {
        this.subTotal = subTotal;
    }

    public String getMessage() {
        return message;
    }

    public String getPollId() {
        return pollId;
    }

    /**Convenience method*/
    public boolean isSummeryDealCupon() {
        // pollId is assigned only in the cart branch, where a missing key gives "", so this
        // answers false in that case.
        return !getPollId().isEmpty();
    }

    public int getType() {
        return type;
    }

    public ListUpsalesResponse getListUpsalesResponse() {
        return listUpsalesResponse;
    }
}
