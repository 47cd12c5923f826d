/*
 * Parses a compensation reply into an updated cart, a list of compensations and one follow-up
 * action. As a side effect, it pushes the cart to the app's current order. The action's alert text
 * is merged into the base responseMessage, so a single message carries both.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.mcdonalds.data.Compensation
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class SetCompensationResponse:BaseServerRequestResponse(){

    var cart : Cart ?= null
    var compensationList : List<Compensation> = arrayListOf()
    var actionCompensation: ActionCompensation?=null

    /**
     * Needs a non-null response: with null, the !! throws a NullPointerException. An empty object
     * skips all parsing and leaves every field at its default.
     */
    override fun parseData(responseJson: JSONObject?) {
        if(responseJson?.length()!! > 0) {
            cart = Cart().createResponse(Parser.jsonParse(responseJson, "cartArr", JSONObject())) as Cart
            compensationList = Parser.createList(Parser.jsonParse(responseJson,"compensationArr",JSONArray()),Compensation())
            // Posts the newly parsed cart to the shared current order, so anything observing that
            // cart sees it without reading this response.
            McApplication.app.orderManager.currentOrder.cart.postValue(cart)
            actionCompensation = ActionCompensation(responseJson)
            val actionMessage = actionCompensation?.alert
            if (actionMessage != null){
                // Example: the message "Saved" and the alert "Free fries" give "Saved\nFree
                // fries". With no message, the alert alone is used, and an empty alert changes
                // nothing.
                if(actionMessage.isNotEmpty()){
                    // Append the action alert to any existing response message
                    responseMessage = if (responseMessage.isNullOrEmpty()) actionMessage else responseMessage + "\n" + actionMessage
                }
            }
        }
    }

    /**
     * Reads the nested actionArr object of the same response. Because it is an inner class, each
     * instance holds a reference to its SetCompensationResponse.
     */
    inner class ActionCompensation(compensationResponse : JSONObject?): Serializable {
        var type: Int
        var groupStr: String?=null
        var menuTitle: String?=null
        var isGoTOAdditionsPickerFragment: Boolean
        var alert: String ?= null
        var productItemKey: String ?= null
        var compensationItemKey: String ?= null

        init {
            val actionJson = JSONObject()
            val actionCompensationJson = Parser.jsonParse(compensationResponse, "actionArr", actionJson)
            this.type = Parser.jsonParse(actionCompensationJson, "type", 0)
            this.groupStr = Parser.jsonParse(actionCompensationJson, "groups_value", "")
            this.menuTitle = Parser.jsonParse(actionCompensationJson, "menu_title", "")
            this.isGoTOAdditionsPickerFragment = Parser.jsonParse(actionCompensationJson, "product_redirect", false)
            this.alert = Parser.jsonParse(actionCompensationJson, "alert", "")
            this.productItemKey = Parser.jsonParse(actionCompensationJson, "product_item_key", "")
            this.compensationItemKey = Parser.jsonParse(actionCompensationJson, "benefit_item_key", "")
        }
    }

    companion object {
       val RESPONSE_ONE_ITEM = 1
       val RESPONSE_MULTI_ITEMS = 2
    }
}
