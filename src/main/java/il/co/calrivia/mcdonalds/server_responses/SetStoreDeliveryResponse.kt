/*
 * Parses a store-delivery response into saved addresses, an optional store, future delivery time
 * slots and a cart, then posts the cart to the current order. Each section is read from its own
 * key with an empty JSON default. Store and cart failures are caught and printed, but an exception
 * from the time-slot parse reaches the caller.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.mcdonalds.data.FutureDeliveryTimeSlots
import il.co.calrivia.mcdonalds.data.SavedAddress
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONArray
import org.json.JSONObject

class SetStoreDeliveryResponse : BaseServerRequestResponse() {

    lateinit var savedAddresses: List<SavedAddress>
    var store: Store? = null
    lateinit var futureDeliveryTimeSlots: FutureDeliveryTimeSlots
    lateinit var cart: Cart


    override fun parseData(response: JSONObject?) {
        savedAddresses = Parser.createList(Parser.jsonParse(response, "last_addressArr", JSONArray()), SavedAddress())
        val storeObj = Parser.jsonParse(response, "storeArr", JSONObject())
        try {
            // On failure store stays null, so callers must handle a missing store.
            store = Store().createResponse(storeObj) as Store
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val futureDeliveryTimeSlotsObj = Parser.jsonParse(response, "future_delivery_time_slotsArr", JSONObject())
        futureDeliveryTimeSlots = FutureDeliveryTimeSlots().createResponse(futureDeliveryTimeSlotsObj) as FutureDeliveryTimeSlots
        val cartObj = Parser.jsonParse(response, "cartArr", JSONObject())
        try {
            cart = Cart().createResponse(cartObj) as Cart
            // Posting happens only after the cart parses and casts; if that fails the post is
            // skipped, and reading cart later throws UninitializedPropertyAccessException.
            McApplication.app.orderManager.currentOrder.cart.postValue(cart)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
