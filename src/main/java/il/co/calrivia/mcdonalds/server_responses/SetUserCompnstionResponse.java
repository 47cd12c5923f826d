/*
 * Parses the answer to activating a compensation by reading the same object three ways: the
 * remaining compensations through GetUserCompnstionsResponse.createResponse, the new cart through
 * Cart.createResponse, and the follow-up action from its "actionArr" part. The nested
 * ActionCompensation then tells the caller whether to open a product picker or whether it is a
 * price compensation.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.data.Cart;
import il.co.calrivia.mcdonalds.data.Compensation;
import il.co.calrivia.mcdonalds.parse.Parser;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the server's answer to activating a compensation:
 * 1.New cart
 * 2.Compensations remaining
 * 3.The compensation action
 */

public class SetUserCompnstionResponse extends BaseServerRequestResponse implements Serializable {


    private static final long serialVersionUID = -1161722467794847493L;

    private List<Compensation> compensations;
    private Cart cart;
    private ActionCompensation actionCompensation;

    /**
     * Private helper that shares its name with the public getCart() getter but builds a fresh Cart
     * from JSON instead of returning the field.
     */
    private Cart getCart(JSONObject jsonObject) {
        return (Cart) new Cart().createResponse(jsonObject);

    }


    public List<Compensation> getCompensations() {
        return compensations;
    }

    public void setCompensations(List<Compensation> compensations) {
        this.compensations = compensations;
    }


    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public ActionCompensation getActionCompensation()
    {
        return actionCompensation;
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // None of the three reads depends on another's result, so their order here carries no
        // meaning.
        GetUserCompnstionsResponse getUserCompnstionsResponse=(GetUserCompnstionsResponse) new GetUserCompnstionsResponse().createResponse(jsonObject);
        compensations = getUserCompnstionsResponse.getCompensations();
        cart = getCart(jsonObject);
        actionCompensation = new ActionCompensation(jsonObject);
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing response, and
     * serializing it also serializes that response.
     */
    public class ActionCompensation implements Serializable
    {


        private static final long serialVersionUID = -682872207132302186L;
        public static final int RESPONSE_ONE_ITEM = 1;
        public static final int RESPONSE_MULTI_ITEMS = 2;

        private int type;
        private String  groupStr;
        private String  menuTitle;
        private boolean isGoTOAdditionsPickerFragment;
        private String alert;
        private String productItemKey;
        private String compensationItemKey;

        public ActionCompensation(JSONObject jsonObject)
        {
           // A missing "actionArr" yields an empty object, leaving type 0, empty strings and false
           // flags.
           JSONObject jsonActionArr = Parser.jsonParse(jsonObject,"actionArr",new JSONObject());
            type = Parser.jsonParse(jsonActionArr, "type", 0);
            groupStr = Parser.jsonParse(jsonActionArr, "groups_value", "");
            menuTitle = Parser.jsonParse(jsonActionArr, "menu_title", "");
            isGoTOAdditionsPickerFragment = Parser.jsonParse(jsonActionArr, "product_redirect", false);
            alert = Parser.jsonParse(jsonActionArr,"alert","");
            productItemKey = Parser.jsonParse(jsonActionArr, "product_item_key", "");
            compensationItemKey = Parser.jsonParse(jsonActionArr, "benefit_item_key", "");
        }

        public  int getType(){
            return type;
        };

        public String getGroupStr()
        {
            return groupStr;
        }

        public String getAlert() {
            return alert;
        }

        public String getProductItemKey() {
            return productItemKey;
        }

        public String getCompensationItemKey() {
            return compensationItemKey;
        }

        public String getMenuTitle()
        {
            return menuTitle;
        }

        /**
         * Needs both the redirect flag and a product key: product_redirect true with an empty
         * product_item_key gives false.
         */
        public boolean isGoToAdditionsPickerFragment() {
            return isGoTOAdditionsPickerFragment && !productItemKey.isEmpty();
        }


        /**
         * True only for type 1 with no product key; type 2, or type 1 with a key, gives false.
         */
        public boolean isPriceCompensation()
        {
            return type == RESPONSE_ONE_ITEM && productItemKey.isEmpty();
        }
    }
}
