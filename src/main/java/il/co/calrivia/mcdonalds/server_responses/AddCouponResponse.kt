/*
 * Parses the reply to adding a coupon: the couponArr upsale block, the cart, the wallet balance
 * and the popup texts. When the block's type is 1, it reads the error, the totals, the poll id and
 * the message, then clears listUpsalesResponse. Otherwise it keeps the upsale data and reads only
 * the cart. The parsed cart is posted to the current order's cart, except when the other branch
 * gets an empty cartArr.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.parser.Parser.createTempString
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class AddCouponResponse : BaseServerRequestResponse() {
    var cart: Cart? = null
    var errorMessage: String? = null
    var listUpsalesResponse: ListUpsalesResponse? = null
    var subTotal: Long = 0
    var total: Long = 0
    var totalItems: Long = 0
    var pollId: String? = null
    var message: String? = null
    var type: Int = 0
    var status: String? = null
    var groupStr = ""

    var popUpTitle = ""
    var popUpMessage = ""
    var popUpButton = ""
    var popupImage = ""
    var couponId = ""
    var amount = ""

    var mcwalletBalance = ""

    override fun parseData(response: JSONObject?) {
        status = jsonParse(response, "status", "0")
        listUpsalesResponse = ListUpsalesResponse().createResponse(
            jsonParse(
                response,
                "couponArr",
                JSONObject()
            )
        ) as ListUpsalesResponse?
        type = listUpsalesResponse?.type!!
        // Type 1 takes the full path. Here -1 marks a missing total, total_items or sub_total,
        // which tells it apart from a real zero.
        if (listUpsalesResponse != null && listUpsalesResponse!!.type == 1){
            errorMessage = jsonParse(response, "err", "")
            val cartArr = jsonParse(response, "cartArr", JSONObject())
            cart = Cart().createResponse(cartArr) as Cart
            McApplication.app.orderManager.currentOrder.cart.postValue(cart)
            total = jsonParse(cartArr, "total", -1L)
            totalItems = jsonParse(cartArr, "total_items", -1L)
            subTotal = jsonParse(cartArr, "sub_total", -1L)
            pollId = jsonParse(response, "summer_sale_poll_id", "")
            // message is read only when couponArr is present; otherwise it stays null.
            if (response!!.has("couponArr")) {
                message = jsonParse(
                    jsonParse(
                        response,
                        "couponArr",
                        JSONObject()
                    ), "message", createTempString()
                )
            }
            // The upsale object is dropped on this path, so callers see it as null after a type 1
            // reply.
            listUpsalesResponse = null
        }
        else
        {
            val cartArr = jsonParse(response, "cartArr", JSONObject())
            cart = Cart().createResponse(cartArr) as Cart
            // Posting only when cartArr has entries means an empty cart block leaves the order's
            // current cart unchanged.
            if (cartArr.length() > 0)
                McApplication.app.orderManager.currentOrder.cart.postValue(cart)
        }

        // balance is read from the nested mcwallet object and is an empty string when absent.
        mcwalletBalance = jsonParse(jsonParse(response,"mcwallet", JSONObject()),"balance", "")

        // These popup and coupon fields are read on both paths, and each is empty when its key is
        // missing.
        val couponArr = jsonParse(response, "couponArr", JSONObject());
        popUpTitle = jsonParse(couponArr, "coupon_popup_title", "")
        popUpMessage = jsonParse(couponArr, "coupon_popup_content", "")
        popUpButton = jsonParse(couponArr, "coupon_popup_button", "")
        popupImage = jsonParse(couponArr, "add_coupon_popup_image", "")
        couponId = jsonParse(couponArr, "coupon_id", "")
        amount = jsonParse(couponArr, "amount", "")
    }
}
