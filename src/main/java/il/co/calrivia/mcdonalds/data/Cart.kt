/*
 * Turns a server cart JSON into a Cart: the object under cartArr holds totals, flags, a delivery
 * block, the item map and a wallet block, and each item entry becomes a CartItem, sorted by its
 * sort order. Parsing also writes the wallet balance and active flag onto the current user when
 * userManager has one, so calling createResponse changes app-wide state, not just the returned
 * object.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse
import il.co.calrivia.utils.NumberUtils
import org.json.JSONObject
import java.util.Locale

class Cart : BaseResponse() {
    lateinit var items: List<CartItem>
    lateinit var itemsCount: String
    lateinit var totalAmount: String
    lateinit var pickupChannel: String
    lateinit var shouldShowDeliveryPrice: String
    lateinit var deliveryPrice: String
    lateinit var title: String
    lateinit var totalVat: String
    var totalMcMoney: Double = 0.0
    var isHideCoupons: Boolean = false
    var isHideMcCoins: Boolean = false
    var mcWalletBalance: String = ""
    var isMcWalletEnabled: Boolean = false
    var cartMcMoney: CartMcMoney? = null
    var isChanged = false
    var showPrice = 0

    override fun createResponse(jsonObj: JSONObject?): BaseResponse {
        val cart = Cart()
        // Here jsonObj itself is passed as the third argument, unlike the empty JSONObject given
        // for the nested blocks below.
        val cartArrayJson = Parser.jsonParse(jsonObj, "cartArr", jsonObj)
        // isChanged is true only when the parsed object is non-null and has at least one key; an
        // empty object gives false.
        cart.isChanged = cartArrayJson != null && cartArrayJson.length() > 0

        cart.totalAmount = Parser.jsonParse(cartArrayJson, "total", "")
        // Reformats the raw total to two decimals; a total that parses to 12.5 becomes "12.50".
        cart.totalAmount = setTotalAmountFormatted(cart.totalAmount)

        val deliveryJson = Parser.jsonParse(cartArrayJson, "delivery", JSONObject())
        cart.pickupChannel = Parser.jsonParse(deliveryJson, "pickup_channel", "")

        cart.shouldShowDeliveryPrice = Parser.jsonParse(deliveryJson, "show_price", "")
        cart.deliveryPrice = Parser.jsonParse(deliveryJson, "price", "")


        val itemsArr = Parser.jsonParse(cartArrayJson, "itemsArr", JSONObject())
        var itemsList = getItemsFromJson(itemsArr)


        // Fall back to the "itemArr" key when "itemsArr" yields no items
        if (itemsList.isEmpty()) {
            val emptyItemArr = Parser.jsonParse(cartArrayJson, "itemArr", JSONObject())
            itemsList = getItemsFromJson(emptyItemArr)
        }

        cart.items = itemsList
        cart.itemsCount = Parser.jsonParse(cartArrayJson, "total_items", "0")
        cart.totalVat = Parser.jsonParse(cartArrayJson, "total_vat", "0")


        cart.title = Parser.jsonParse(deliveryJson, "title", "")
        // show_price is read twice, once as text into shouldShowDeliveryPrice above and once as an
        // Int here, with -1 passed as the default.
        cart.showPrice = Parser.jsonParse(deliveryJson, "show_price", -1)

        val mcMoneyArrayJson = Parser.jsonParse(cartArrayJson, "mcmoneyArr", JSONObject())
        cart.cartMcMoney = CartMcMoney(mcMoneyArrayJson)
        cart.totalMcMoney = Parser.jsonParse(cartArrayJson, "total_mcmoney", 0.0)
        cart.isHideCoupons = Parser.jsonParse(cartArrayJson, "hide_coupons", false)
        cart.isHideMcCoins = Parser.jsonParse(cartArrayJson, "hide_mcoins", false)

        val mcWalletJson = Parser.jsonParse(cartArrayJson,"mcwallet",JSONObject())
        // These two fields are set on the new cart and default to "" and false when absent.
        cart.mcWalletBalance = Parser.jsonParse(mcWalletJson,"balance","")
        cart.isMcWalletEnabled = Parser.jsonParse(mcWalletJson,"is_active",false)

        // Copies the wallet state onto the logged-in user; with no user, both blocks are skipped
        // and only the returned cart carries it.
        McApplication.app.userManager.user?.let {
            it.isMcWalletActive = cart.isMcWalletEnabled

        }
        McApplication.app.userManager.user?.let {
            it.mcWalletBalance = cart.mcWalletBalance
        }
        return cart
    }

    /**
     * Walks every key of the object rather than numeric indexes, so keys of any name become items.
     * A value that getJSONObject can't return as an object throws; the exception is printed and
     * that entry is skipped while the others are kept.
     */
    private fun getItemsFromJson(jsonObject: JSONObject): ArrayList<CartItem> {
        val itemsList: ArrayList<CartItem> = ArrayList()
        run {
            val keys = jsonObject.keys()
            if (keys != null) {
                while (keys.hasNext()) {
                    val key = keys.next()
                    try {
                        val item = jsonObject.getJSONObject(key)
                        item?.let {
                            itemsList.add(CartItem(it))
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        itemsList.sort()
        return itemsList
    }

    /**
     * Locale.US fixes the decimal separator as a dot whatever the device locale; any exception
     * from parsing or formatting yields "0.00".
     */
    private fun setTotalAmountFormatted(total: String): String {
        return try {
            val number = NumberUtils.getFloatFromString(total)
            String.format(Locale.US, "%.2f", number)
        } catch (e: Exception) {
            "0.00"
        }
    }
}
